/*
 * Gson type token for reading the home list JSON as a mutable list of HomeListBean.
 */
package com.quaratra.hbdigital.ui.fragment

import com.google.gson.reflect.TypeToken
import com.quaratra.hbdigital.javabean.HomeListBean

internal class HomeListTypeToken : TypeToken<MutableList<HomeListBean>?>()
