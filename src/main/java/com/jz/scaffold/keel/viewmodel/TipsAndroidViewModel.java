package com.jz.scaffold.keel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.jz.basic.keel.bean.TipsPacked;
import com.jz.basic.keel.processor.TipsProcessor;

/**
 * The tips end of {@link EasyAndroidViewModel}, in Java so that its subclasses override
 * showTips with a TipsPacked or a TipsPacked? (the app's view models write both).
 */
public abstract class TipsAndroidViewModel extends AndroidViewModel implements TipsProcessor {

    public TipsAndroidViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void showTips(TipsPacked tipsPacked) {
        if (tipsPacked != null) publishTips(tipsPacked);
    }

    protected abstract void publishTips(@NonNull TipsPacked tipsPacked);
}
