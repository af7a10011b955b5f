/*
 * Gson type token for reading category names as a list of nullable strings.
 */
package com.quaratra.hbdigital.ui.fragment

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String?>?>()
