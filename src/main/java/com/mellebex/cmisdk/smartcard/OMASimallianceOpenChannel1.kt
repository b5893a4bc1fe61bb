package com.mellebex.cmisdk.smartcard
