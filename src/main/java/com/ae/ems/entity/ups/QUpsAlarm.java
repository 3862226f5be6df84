/*
 * Querydsl entity path for building type-safe queries over AlarmInfo entities.
 */
package com.ae.ems.entity.ups;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;

public class QUpsAlarm extends EntityPathBase<AlarmInfo> {
    /**
     * Shared default instance; its query alias is alarmInfo.
     */
    public static final QUpsAlarm alarmInfo = new QUpsAlarm("alarmInfo");

    public QUpsAlarm(String variable) {
        super(AlarmInfo.class, PathMetadataFactory.forVariable(variable));
    }

}
