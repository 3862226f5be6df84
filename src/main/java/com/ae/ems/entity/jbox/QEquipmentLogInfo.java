/*
 * Describes EquipmentLogInfo as typed Querydsl paths. The static equipmentLogInfo instance is the
 * default root. The id and audit paths are borrowed from a QBaseObject on the same root. The two
 * message string paths are created here by name.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.QBaseObject;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QEquipmentLogInfo is a Querydsl query type for EquipmentLogInfo
 */
public class QEquipmentLogInfo extends EntityPathBase<EquipmentLogInfo> {

    private static final long serialVersionUID = -809262871L;

    public static final QEquipmentLogInfo equipmentLogInfo = new QEquipmentLogInfo("equipmentLogInfo");

    /**
     * Declared ahead of the inherited fields, since their initializers read it in textual order
     * and would see null otherwise.
     */
    public final QBaseObject _super = new QBaseObject(this);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    //inherited
    public final StringPath id = _super.id;

    /**
     * String paths offer text operations such as like and containsIgnoreCase as well as equality.
     */
    public final StringPath messageText = createString("messageText");

    public final StringPath messageType = createString("messageType");

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    /**
     * Root constructor; the variable becomes the alias used when the query is rendered.
     */
    public QEquipmentLogInfo(String variable) {
        super(EquipmentLogInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Reuses the type and metadata of an existing path, keeping its parent and alias.
     */
    public QEquipmentLogInfo(Path<? extends EquipmentLogInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QEquipmentLogInfo(PathMetadata metadata) {
        super(EquipmentLogInfo.class, metadata);
    }

}
