// A licence as the order API sends it (JSON fields order, transaction, type, email): type 0 = not paid.
package moe.ixvilio.dir.api.pay

/**
 * The strings are nullable because a reply may carry only some fields, for example just order and
 * type.
 */
class Order(val order: String?, val transaction: String?, val type: Int, val email: String?)
