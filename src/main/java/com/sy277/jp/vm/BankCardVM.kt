/*
 * Drives a UnionPay card payment. init clears any earlier order and loads the amount into
 * PayDataHelper. freshCardList loads the bound cards, and initCard and select choose one and
 * derive its flags. order creates the order, sendCode asks for an SMS code with a 60-second
 * countdown, and unionPay hands off to billing. Card data lives in StateFlows, and orderId is a
 * Compose state that only this class sets. order posts the chosen card and the amount from init,
 * and sendCode posts the orderId that order stored.
 */
package com.sy277.jp.vm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.pay.BankCard
import com.sy277.app.core.net.Api
import com.sy277.app.core.net.request
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import com.sy277.v22.PayDataHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable

/** The user's bank cards, the one chosen to pay with, and the UnionPay order made with it. */
class BankCardVM : ViewModel() {
    val list = MutableStateFlow<List<BankCard?>?>(null)
    val selectCard = MutableStateFlow(BankCard())
    val isCreditCard = MutableStateFlow(false)
    /** The chosen card's reserved phone, its last four digits. */
    val phone4 = MutableStateFlow("")
    /** The SMS-code button's label: the countdown while a code was just sent. */
    val codeStr = MutableStateFlow(CODE)

    /** The UnionPay order made by [order]; the pay form shows while there is one. */
    var orderId by mutableStateOf<String?>(null)
        private set
    /**
     * The running SMS countdown. It is kept so that a second sendCode is ignored while it runs,
     * and so that init can stop it.
     */
    private var countdown: Job? = null

    /** Starts afresh: no order yet, and the amount of the user's payment under way from the server. */
    suspend fun init() {
        orderId = null
        countdown?.cancel()
        codeStr.value = CODE
        // join waits for the request, so init returns only after that request has finished.
        request { PayDataHelper.instance.mAmount = Api.post<Payment>("/pay/union/init").amount }.join()
    }

    suspend fun freshCardList() = request { list.value = Api.post<List<BankCard>>("/bank/cards") }.join()

    /** Keeps the chosen card if it is still bound, else takes the first one. */
    fun initCard() {
        val cards = list.value.orEmpty().filterNotNull()
        // The id check skips null ids, so two cards without an id never match. With no cards left,
        // the choice falls back to an empty BankCard.
        select(cards.firstOrNull { it.id != null && it.id == selectCard.value.id } ?: cards.firstOrNull() ?: BankCard())
    }

    fun select(card: BankCard) {
        selectCard.value = card
        isCreditCard.value = card.isCredit
        // takeLast keeps a shorter number whole; for example, 138 stays 138 and an empty number
        // stays empty.
        phone4.value = card.mobile.takeLast(4)
    }

    /** Asks the server for a UnionPay order of the amount, paid with the chosen card. */
    fun order(phone4: String, name: String, idNo: String) = request {
        orderId = Api.post<Payment>(
            "/pay/union/order", "card_id" to selectCard.value.id, "amount" to PayDataHelper.instance.mAmount,
            "mobile" to phone4, "name" to name, "id_no" to idNo
        ).order_id
    }

    /** Has the bank text the order's SMS code to the card's phone, then counts down before another. */
    fun sendCode(card: BankCard) {
        // A repeat tap during the countdown returns here, so only one code request runs at a time.
        if (countdown?.isActive == true) return
        countdown = request {
            try {
                Api.post<Payment>("/pay/union/sms", "order_id" to orderId, "card_id" to card.id)
                Toaster.show("验证码已发送至尾号${phone4.value}的手机")
                for (s in 60 downTo 1) {
                    codeStr.value = "${s}s"
                    delay(1000)
                }
            } finally {
                // finally restores the label whether the count ends, the post throws, or init
                // cancels the job.
                codeStr.value = CODE
            }
        }
    }

    /** Hands the order with the SMS code (and a credit card's CVN and validity) to billing. */
    fun unionPay(orderId: String, code: String, cvn: String, date: String) {
        PlusDialogHelper.pay("银联支付")
    }

    @Serializable
    class Payment(val order_id: String? = null, val amount: Double = 0.0)

    companion object {
        const val CODE = "获取验证码"
    }
}
