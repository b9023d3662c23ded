/*
 * Shows an editable list of items from the store held by ManageItemsViewModel. The ViewModel is
 * created through SavedStateViewModelFactory with the fragment arguments, so the storage key put
 * there by newInstance becomes part of its saved state. On every stop it broadcasts
 * "atws.MANAGE_ITEMS_SAVED" with the store's key so other screens can react. It needs no live
 * subscription and returns the null subscription.
 */
package atws.ui.manageitems

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import atws.shared.ui.manageitems.ManageItemsAdapter
import utils.TwsLocalBroadcastObserver
import viewmodel.ManageItemsViewModel

class ManageItemsFragment : BaseFragment<BaseSubscription>() {
    private lateinit var rvList: RecyclerView
    private lateinit var adapter: ManageItemsAdapter
    private lateinit var viewModel: ManageItemsViewModel
    
    /**
     * The ViewModel is created before any view exists, because onViewCreatedGuarded and onStop
     * both read its items store.
     */
    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(
                this,
                SavedStateViewModelFactory(requireActivity().application, this, arguments)
        ).get(ManageItemsViewModel::class.java)
    }
    
    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.manage_items_layout, container, false)
    }
    
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // The activity title comes from the store. If there is no activity, the title is skipped
        // and an error is logged with the fragment tag.
        activity?.let {
            it.setTitle(viewModel.getItemsStore().getTitle())
        }
            ?: logger().error("FragmentActivity was null inside ${getFragmentTag()}")
        
        rvList = view.findViewById(R.id.watchlist)
        // Turns off the RecyclerView's default item animations for this list.
        rvList.itemAnimator = null
        // The adapter is built from the RecyclerView and the store, and this fragment keeps only a
        // reference to it.
        adapter = ManageItemsAdapter(rvList, viewModel.getItemsStore())
    }
    
    override fun onStop() {
        super.onStop()
        // This runs on every stop, including when the app goes to the background, not only when
        // the screen is closed.
        TwsLocalBroadcastObserver.sendWithParams("atws.MANAGE_ITEMS_SAVED", bundleOf("atws.MANAGE_ITEMS_SAVED_STORAGE_KEY" to viewModel.getItemsStore().storageKey))
    }

    override fun getFragmentTag(): String {
        return "ManageItemsFragment"
    }

    /**
     * The screen works from the ViewModel's store, so the shared null subscription is enough.
     */
    override fun createSubscription(key: SubscriptionKey, vararg extraData: Any?): BaseSubscription {
        return BaseSubscription.NULL_SUBSCRIPTION
    }
    
    companion object {
        /**
         * The argument name matches the activity's intent extra, and the factory above hands this
         * bundle to the ViewModel.
         */
        fun newInstance(storageKey: String): ManageItemsFragment {
            val fragment = ManageItemsFragment()
            fragment.arguments = Bundle().apply {
                putString("STORAGE_KEY_ARGUMENT", storageKey)
            }
            return fragment
        }
    }
}
