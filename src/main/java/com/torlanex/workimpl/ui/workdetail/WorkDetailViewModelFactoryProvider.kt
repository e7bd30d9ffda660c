/*
 * Supplies the ViewModel factory lazily. The owner producer is called on each invoke. If that
 * owner offers no default factory, the fragment's own default factory is returned instead.
 */
package com.torlanex.workimpl.ui.workdetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Uses the owner's default factory, falling back to the fragment's one.
 */
class WorkDetailViewModelFactoryProvider(
    private val ownerProducer: () -> Any,
    private val thisViewModels: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerProducer()
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: return thisViewModels.defaultViewModelProviderFactory
    }
}
