/*
 * Builds a data-binding layout from a DataBindingConfigV2 and binds it for an activity or an
 * inflated view. Every entry point follows the same order: create the binding, set its
 * lifecycleOwner, register a ViewDataBindingLifecycle observer, set the view-model variable, then
 * set each key/value from getBindingParams. The activity variants replace the activity's content
 * view. The inflate variants create the view with attachToParent false, so the caller must attach
 * the root. Because of the observer, each binding is unbound when its owner reaches ON_DESTROY.
 */
package com.daltato.scafold.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.daltato.scafold.basebinding.DataBindingConfigV2

object BindViewMangerV2 {

    /**
     * 会自动解绑
     */
    class ViewDataBindingLifecycle(var viewDataBinding: ViewDataBinding): LifecycleObserver {
        /**
         * Runs on the owner's ON_DESTROY. Unbinding stops the binding from reacting to its
         * variables once the page is gone. The observer keeps a reference to the binding until
         * that event.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            viewDataBinding.unbind()
        }
    }

    /**
     * 设置Activity的布局，并绑定ViewModel和自定义参数
     */
    fun bindActivity(lifecycleOwner: FragmentActivity, dataBindingConfig: DataBindingConfigV2){

        //create ViewDataBinding
        val viewBinding = DataBindingUtil.setContentView<ViewDataBinding>(
            lifecycleOwner,
            dataBindingConfig.getLayout()
        )

        //lifecycleOwner
        viewBinding.lifecycleOwner = lifecycleOwner

        //页面销毁时解绑
        lifecycleOwner.lifecycle.addObserver(ViewDataBindingLifecycle(viewBinding))

        //绑定ViewModel
        viewBinding.setVariable(dataBindingConfig.getVmVariableId(), dataBindingConfig.getStateViewModel())

        //自定义的ViewModelId
        val bindingParams = dataBindingConfig.getBindingParams()
        // The params are read by index through size/keyAt/valueAt, with each key used as a binding
        // variable id. With zero entries nothing extra is set. If a key equals the view-model
        // variable id, this later call replaces the view model set just above.
        for (i in 0 until bindingParams.size()) {
            viewBinding.setVariable(bindingParams.keyAt(i), bindingParams.valueAt(i))
        }

    }

    /**
     * 同bindActivity，并返回ViewDataBinding
     */
    fun <T : ViewDataBinding> bindActivity_2(
        lifecycleOwner: FragmentActivity,
        dataBindingConfig: DataBindingConfigV2
    ): T {

        //create ViewDataBinding
        val viewBinding = DataBindingUtil.setContentView<ViewDataBinding>(
            lifecycleOwner,
            dataBindingConfig.getLayout()
        )

        //lifecycleOwner
        viewBinding.lifecycleOwner = lifecycleOwner

        //页面销毁时解绑
        lifecycleOwner.lifecycle.addObserver(ViewDataBindingLifecycle(viewBinding))

        //绑定ViewModel
        viewBinding.setVariable(dataBindingConfig.getVmVariableId(), dataBindingConfig.getStateViewModel())

        //自定义的ViewModelId
        val bindingParams = dataBindingConfig.getBindingParams()
        for (i in 0 until bindingParams.size()) {

            viewBinding.setVariable(bindingParams.keyAt(i), bindingParams.valueAt(i))
        }

        // The cast is unchecked because of erasure. If the caller picks a T that does not match
        // the layout's generated binding class, the ClassCastException appears at the caller's use
        // site, not here.
        return viewBinding as T
    }

    /**
     * inflate布局，并绑定ViewModel和自定义参数，随lifecycleOwner销毁而解绑
     */
    fun <T : ViewDataBinding> bindFragment(
        lifecycleOwner: LifecycleOwner,
        inflater: LayoutInflater,
        container: ViewGroup?,
        dataBindingConfig: DataBindingConfigV2
    ): T {

        //create ViewDataBinding
        val viewBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            dataBindingConfig.getLayout(),
            container,
            false
        )

        //lifecycleOwner
        viewBinding.lifecycleOwner = lifecycleOwner

        // Unbinding follows this owner's ON_DESTROY, so the binding stays live for as long as the
        // given owner does.
        lifecycleOwner.lifecycle.addObserver(ViewDataBindingLifecycle(viewBinding))

        //绑定ViewModel
        viewBinding.setVariable(dataBindingConfig.getVmVariableId(), dataBindingConfig.getStateViewModel())

        //自定义的ViewModelId
        val bindingParams = dataBindingConfig.getBindingParams()
        for (i in 0 until bindingParams.size()) {
            viewBinding.setVariable(bindingParams.keyAt(i), bindingParams.valueAt(i))
        }

        return viewBinding as T
    }


    /**
     * 返回绑定后的根View
     */
    fun getBindView(
        lifecycleOwner: LifecycleOwner,
        inflater: LayoutInflater,
        container: ViewGroup?,
        dataBindingConfig: DataBindingConfigV2
    ): View{
        // Delegates with the base ViewDataBinding type, so no concrete cast can fail. The binding
        // is still registered for unbinding, and only its root is returned.
        return getViewDataBinding<ViewDataBinding>(lifecycleOwner,inflater,container, dataBindingConfig).root
    }

    /**
     * inflate布局，并绑定ViewModel和自定义参数
     */
    fun <T : ViewDataBinding> getViewDataBinding(
        lifecycleOwner: LifecycleOwner,
        inflater: LayoutInflater,
        container: ViewGroup?,
        dataBindingConfig: DataBindingConfigV2
    ): T{

        //create ViewDataBinding
        val viewBinding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            dataBindingConfig.getLayout(),
            container,
            false
        )

        //lifecycleOwner
        viewBinding.lifecycleOwner = lifecycleOwner

        //页面销毁时解绑
        lifecycleOwner.lifecycle.addObserver(ViewDataBindingLifecycle(viewBinding))

        //绑定ViewModel
        viewBinding.setVariable(dataBindingConfig.getVmVariableId(), dataBindingConfig.getStateViewModel())

        //自定义的ViewModelId
        val bindingParams = dataBindingConfig.getBindingParams()
        for (i in 0 until bindingParams.size()) {
            viewBinding.setVariable(bindingParams.keyAt(i), bindingParams.valueAt(i))
        }

        // Same unchecked cast as in bindFragment; this method performs the same steps as
        // bindFragment.
        return viewBinding as T

    }

}
