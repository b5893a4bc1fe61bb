/*
 * Declares CRBSEService, an empty class with no members or constructor parameters.
 */
package com.mellebex.cmisdk.service

class CRBSEService
