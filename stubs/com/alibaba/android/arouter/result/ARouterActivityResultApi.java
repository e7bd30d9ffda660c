// Stand-in for com.alibaba.android.arouter.result.ARouterActivityResultApi, a companion of ARouter
// that is not part of the served arouter-api 1.5.2: starts an intent for a result from an activity
// or fragment and hands the ActivityResult to a callback. A headless fragment carries the request.
package com.alibaba.android.arouter.result;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class ARouterActivityResultApi {
    private static final int REQUEST_CODE = 0x4152;

    private ARouterActivityResultApi() {
    }

    public static void registerForActivityResult(FragmentActivity activity, Intent intent, ActivityResultCallback<ActivityResult> callback) {
        launch(activity.getSupportFragmentManager(), intent, callback);
    }

    public static void registerForActivityResult(Fragment fragment, Intent intent, ActivityResultCallback<ActivityResult> callback) {
        launch(fragment.getChildFragmentManager(), intent, callback);
    }

    private static void launch(FragmentManager fm, Intent intent, ActivityResultCallback<ActivityResult> callback) {
        ResultFragment f = new ResultFragment();
        f.intent = intent;
        f.callback = callback;
        fm.beginTransaction().add(f, "arouter_result_" + System.identityHashCode(f)).commitNowAllowingStateLoss();
    }

    public static class ResultFragment extends Fragment {
        Intent intent;
        ActivityResultCallback<ActivityResult> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null) {
                callback.onActivityResult(new ActivityResult(resultCode, data));
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
