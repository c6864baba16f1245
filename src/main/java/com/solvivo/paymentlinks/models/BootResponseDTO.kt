/*
 * Serializable boot response that groups its paths, settings and validations sections.
 */
package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

@Serializable
data class BootResponseDTO(
    val paths: PathsDTO,
    val settings: SettingsDTO,
    val validations: ValidationsDTO
)
