/*
 * Pairs an integer request code with a non-null parameter of any type.
 */
package com.mellebex.cmisdk.core

data class CMIReq(val requestCode: Int, val param: Any)
