/*
 * Starts the all-city request. observeOn comes before the three transformers built with the view
 * model, so their emissions and the handler's run on the main thread. The disposable is passed to
 * the view model's add, so the subscription is tracked by it.
 */
package com.torlanex.workimpl.ui.cityselector

import com.jz.common.city.repo.CityDataRepo
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

internal fun CitySelectorViewModel.loadAllCityData() {
    val disposable = CityDataRepo.getAllCityData().observeOn(AndroidSchedulers.mainThread())
        .compose(BusinessErrTipsProcessTransformer(this))
        .compose(SystemExceptionTipsProcessTransformer(this))
        .compose(LoadingCountProcessTransformer(this))
        .subscribe(CitySelectorViewModelAllCityDataHandler(this))
    add(disposable)
}
