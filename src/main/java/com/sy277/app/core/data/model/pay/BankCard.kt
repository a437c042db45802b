/*
 * Maps one bound card from the server and tells credit cards from debit cards.
 */
package com.sy277.app.core.data.model.pay

import kotlinx.serialization.Serializable

/** One of the user's bound bank cards: [card_type] 1 is a credit card, 2 a debit card. */
@Serializable
data class BankCard(
    val id: Int? = null,
    val bank_name: String = "",
    val card_type: Int = 0,
    /** The card number's last four digits. */
    val card_no: String = "",
    /** The phone number the bank keeps for the card (masked). */
    val mobile: String = "",
) {
    /**
     * Only card_type 1 counts as credit; 2 and any unknown value do not.
     */
    val isCredit get() = card_type == 1
}
