/*
 * Hosts the record-work screen on top of its base fragment and links it to a shared dialog queue,
 * which gets this fragment's lifecycle events and its hide/show changes. The queue calls back into
 * a listener set here; the listener shows a dialog chosen by the entry's parent type, removes that
 * entry and may move the queue on. Broadcast actions passed to handlerBroadcastData become
 * refreshes of the base fragment's account data, grid or role. On logout the view model's banner
 * flag is reset and the queue is emptied, so both start fresh on the next login.
 */
package com.torlanex.jlongg.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torlanex.jlongg.account.dialog.ReadNovelGuideDialog;
import com.torlanex.jlongg.account.dialog.util.RecordHomeDialogShowUtil;
import com.torlanex.jlongg.account.ui.fragment.model.AccountViewModel;
import com.torlanex.jlongg.main.bean.Cell;
import com.torlanex.library.base.utils.LUtils;
import com.jz.common.dialog.advertise.DialogCommonForAdvertise;
import com.jz.common.mamanger.CommonDataBusManager;

public class RecordWorkFragment extends RecordWorkFragmentBase {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialogShowUtil();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
        // Called on every change, both hide and show, so the queue can react to the fragment being
        // hidden.
        RecordHomeDialogShowUtil.getInstance().onHiddenChanged(hidden);
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
    }

    @Override
    protected void subscribeObserver() {
        super.subscribeObserver();
        // Resetting the flag lets getTallyPopup request the banner again after the next login, and
        // clearing the queue drops dialogs queued for the old session.
        CommonDataBusManager.observeNotifyLoginOutDataBus(() -> {
            ((AccountViewModel) mViewModel).setLoadedAdvertiseBanner(false);
            RecordHomeDialogShowUtil.getInstance().clearQueue();
            return null;
        });
    }

    public void handlerBroadcastData(String action, Intent intent) {
        LUtils.i("recordWorkFragment action:" + action);
        switch (action) {
            case "refresh_local_database_main_index_and_chat_list":
                // The extra defaults to true, so a refresh is skipped only when the sender puts
                // false in it.
                if (intent.getBooleanExtra("BOOLEAN", true)) {
                    callBackRefreshAccount();
                }
                break;
            case "MODIFT_PERSON_INFO":
            case "update_pro":
            case "create_group_pro":
            case "pull_account_date":
            case "POST_LOGIN_SUCCESS":
            case "delete_pro":
                callBackRefreshAccount();
                break;
            case "refresh_account_gridview":
                initGridViewAdater();
                break;
            case "switch_roler_broadcast":
                initRoler();
                callBackRefreshAccount();
                break;
            case "timestamp_interface_complete":
                initGridViewAdater();
                break;
            case "real_name_auth_success_string":
            case "flush_account":
                // auth is set before changeWageItem runs, so the wage item is updated with the
                // flag already true.
                auth = true;
                changeWageItem();
                break;
            case "jgj.action.push":
                String pushStatus = intent.getStringExtra("jgj.action.push.status");
                if (!TextUtils.isEmpty(pushStatus)) {
                    switch (pushStatus) {
                        case "jgj.action.push.error.exit":
                            break;
                        case "jgj.action.push.start":
                            break;
                    }
                }
                break;
        }
    }

    public void onCalendarItemClick(Cell cell) {
        // A day with no record opens the create dialog for that cell; a day that has one opens the
        // week view at its date.
        if (cell.recordAccount == null) {
            showCreateDialog(3, cell, false);
        } else {
            showWeekCalendarView(cell.date, 0, false);
        }
    }

    private void initDialogShowUtil() {
        // The shared queue object is added as an observer, so it gets this fragment's lifecycle
        // events.
        getLifecycle().addObserver(RecordHomeDialogShowUtil.getInstance());
        RecordHomeDialogShowUtil.getInstance().addOnShowDialogListener((data -> {
            // While hidden, or while the guide view is on screen, the listener returns before
            // dequeueDialog, so this listener does not remove the entry.
            if (this.isHidden())
                return null;
            if (isShowGuideView)
                return null;
            boolean res = true;
            // res stays true for every type except 5. When it is true, this listener does not call
            // continueStartDialogQueue itself.
            switch (data.getParentType()) {
                case 1:
                    // Parent type 1 is split by child type: 2 shows the guide dialog and 1 shows
                    // the role chooser, each only if that dialog object exists.
                    if (null != newUserGuideDialog && data.getChildType() == 2)
                        newUserGuideDialog.show(baseActivity.getFragmentManager(), "");

                    if (null != dialogChooseRoler && data.getChildType() == 1)
                        dialogChooseRoler.show();

                    break;
                case 2:
                    if (null != agentNotiDialog)
                        agentNotiDialog.show();
                    break;
                case 5:
                    // res comes from showDialog. The dismiss callback passed here dequeues the
                    // entry and moves the queue on once the advert dialog closes.
                    res = DialogCommonForAdvertise.showDialog(this, data.getBanner(), null, () -> {
                        RecordHomeDialogShowUtil.getInstance().dequeueDialog(data.getParentType());
                        RecordHomeDialogShowUtil.getInstance().continueStartDialogQueue();
                        return null;
                    }, null);
                    break;
                case 6:
                    ReadNovelGuideDialog.showDialog(baseActivity, data);
                    break;
                default:
                    break;
            }
            // The queue is marked as showing and the entry is removed whether or not a dialog was
            // actually shown.
            RecordHomeDialogShowUtil.getInstance().setIsStartShowingDialog(true);
            RecordHomeDialogShowUtil.getInstance().dequeueDialog(data.getParentType());
            // When the advert dialog was not shown (res false), the queue moves on at once,
            // because its dismiss callback will never run.
            if (!res) {
                RecordHomeDialogShowUtil.getInstance().continueStartDialogQueue();
            }
            return null;
        }));
    }
}
