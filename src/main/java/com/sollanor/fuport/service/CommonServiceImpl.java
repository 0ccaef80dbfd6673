/*
 * Marks this class, which has no members of its own, as the ServiceImpl for CommonServiceContract.
 */
package com.sollanor.fuport.service;

import my.maya.android.sdk.service_annotation.ServiceImpl;
import my.maya.android.sdk.service_common.CommonServiceContract;

@ServiceImpl(value = CommonServiceContract.class)
public final class CommonServiceImpl implements CommonServiceContract {


}
