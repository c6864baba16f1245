/*
 * Serializable module-internal model pairing a total count with a list of plan responses.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
internal data class PlansResponseModel(val totalCount: Int, val plans: List<PlanResponse>)
