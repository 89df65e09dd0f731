/*
 * Holds the subscription settings nested in Member: formula, price, post limit, gazette timing,
 * upgrade status and a linked Charge. It has no primary key, so stored copies are not matched by
 * id.
 */
package app.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Subscription: RealmObject() {

    @SerializedName("gazette_periodicity")
    var gazettePeriodicity: Int? = 0

    @SerializedName("post_count_limit")
    var postCountLimit: Int? = 0

    /**
     * The _tz dates are raw strings and are not parsed here.
     */
    @SerializedName("next_gazette_tz")
    var nextGazetteDate: String? = null

    @SerializedName("next_payment_tz")
    var nextPaymentDate: String? = null

    @SerializedName("canceled_at_tz")
    var canceledAt: String? = null

    @SerializedName("formula_price")
    var formulaPrice: Int? = 0

    @SerializedName("formula_id")
    var formulaId: Long? = 0

    @SerializedName("formula_name")
    var formulaName: String? = ""

    @SerializedName("update_to_formula")
    var updateToFormula: String? = null

    /**
     * This is non-null with a false default, so a missing can_update reads as false.
     * cantUpdateExplain carries the text that goes with it.
     */
    @SerializedName("can_update")
    var canUpdate: Boolean = false

    @SerializedName("cant_update_explain")
    var cantUpdateExplain: String? = null

    @SerializedName("manager_user_id")
    var managerUserId: Long = 0

    @SerializedName("money_box")
    var moneyBox: Charge? = null
}
