package com.ae.ems.sharding;

import com.solvono.common.tools.SpringContextUtils;

/**
 * The sharding code's name for the framework's context holder: getApplicationContext() is
 * SpringContextUtils' own, set when the context registers that bean.
 */
public class SpringUtil extends SpringContextUtils {
}
