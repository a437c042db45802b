/*
 * Opens the plus screen's secondary pages in FragmentHolderActivity, using JPPlusActivity.activity
 * as the host. Each fragment is built through its newInstance, which packs the inputs into the
 * fragment's arguments.
 */
package com.sy277.jp.page.plus

import androidx.core.os.bundleOf
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.jp.vm.PlusRecord
import ui.fragment.SupportFragment

/** The pages the plus screen opens. */
object PageProvider {
    /** The page that hands out the daily voucher [useCase]; [fbClick] says it came from the claim button. */
    fun normalChooseVipPage(useCase: String, fbClick: Boolean) =
        FragmentHolderActivity.startFragmentInActivity(JPPlusActivity.activity, ChooseVipFragment.newInstance(useCase, fbClick))
}

class ChooseVipFragment : SupportFragment() {
    override val title get() = "领取代金券"

    companion object {
        /**
         * Stores useCase and fbClick under exactly those keys, so the fragment must read them back
         * by the same names.
         */
        fun newInstance(useCase: String, fbClick: Boolean) =
            ChooseVipFragment().apply { arguments = bundleOf("useCase" to useCase, "fbClick" to fbClick) }
    }
}

/** The purchases, one line each. */
class PlusRecordFragment : SupportFragment() {
    override val title get() = "购买记录"

    companion object {
        fun newInstance(list: List<PlusRecord>) = PlusRecordFragment().apply {
            // Keys are 1-based positions. For example, the first record becomes key 1 with its
            // time, days and price as one string. An empty list gives empty arguments.
            arguments = bundleOf(*list.mapIndexed { i, r -> "${i + 1}" to "${r.time}  ${r.day}天  ¥${r.rmb}" }.toTypedArray())
        }
    }
}
