/*
 * Gives Gson the full generic type List<PointsDetailsBean> for parsing points records.
 */
package com.quaratra.hbdigital.ui.activity

import com.google.gson.reflect.TypeToken
import com.quaratra.hbdigital.javabean.PointsDetailsBean

class RightDatelistTypeToken : TypeToken<List<PointsDetailsBean>>() {
}
