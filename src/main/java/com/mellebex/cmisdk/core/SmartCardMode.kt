package com.mellebex.cmisdk.core

/**
 * Card reader model and card slot selection
 */
enum class SmartCardMode {
    /**
     * Each value selects a reader or slot. startOMA defaults to SIM1 when no mode is given.
     */
    SIM1, SIM2, eSE, eSE2, NFC, BLT
}
