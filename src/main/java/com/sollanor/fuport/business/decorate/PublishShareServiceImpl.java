/*
 * Empty class registered through ServiceImpl as the PublishShareContract implementation; it relies
 * only on what the contract supplies.
 */
package com.sollanor.fuport.business.decorate;

import my.maya.android.sdk.service_annotation.ServiceImpl;
import my.maya.android.sdk.service_publish_share.PublishShareContract;

@ServiceImpl(PublishShareContract.class)
public final class PublishShareServiceImpl implements PublishShareContract {
}
