/*
 * Provides typed query paths for AlarmInfo so Querydsl queries can refer to its properties. It has
 * a shared static root, paths for the alarm detail, grade, source, time and type, and paths for
 * the inherited base fields, which are taken from a QBaseObject view of the same root.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.QBaseObject;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QAlarmInfo is a Querydsl query type for AlarmInfo
 */

public class QAlarmInfo extends EntityPathBase<AlarmInfo> {

    private static final long serialVersionUID = 1676928506L;

    public static final QAlarmInfo alarmInfo = new QAlarmInfo("alarmInfo");

    /**
     * This must stay declared above the inherited paths below. Instance fields initialise in
     * textual order, and those fields read _super, so moving it lower would leave them null.
     */
    public final QBaseObject _super = new QBaseObject(this);

    /**
     * Each path name must equal the entity property name exactly, because the query is built from
     * these strings.
     */
    public final StringPath alarmDetail = createString("alarmDetail");

    public final NumberPath<Float> alarmGrade = createNumber("alarmGrade", Float.class);

    public final NumberPath<Float> alarmSource = createNumber("alarmSource", Float.class);

    public final DateTimePath<java.util.Date> alarmTime = createDateTime("alarmTime", java.util.Date.class);

    public final NumberPath<Float> alarmType = createNumber("alarmType", Float.class);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    //inherited
    public final StringPath id = _super.id;

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    /**
     * Creates a root bound to the given alias. For example, new QAlarmInfo("a2") gives a second,
     * independent reference for a self-join.
     */
    public QAlarmInfo(String variable) {
        super(AlarmInfo.class, PathMetadataFactory.forVariable(variable));
    }

    public QAlarmInfo(Path<? extends AlarmInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAlarmInfo(PathMetadata metadata) {
        super(AlarmInfo.class, metadata);
    }

}
