/*
 * Describes PowerInfo as typed Querydsl paths. The static powerInfo root shares its metadata with
 * a QBaseObject that provides the id and audit paths. The Float, Boolean and string properties are
 * created here by name. Many names overlap with QCtrlInfo, but types and spelling differ, so each
 * path only fits its own entity.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.QBaseObject;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QPowerInfo is a Querydsl query type for PowerInfo
 */
public class QPowerInfo extends EntityPathBase<PowerInfo> {

    private static final long serialVersionUID = -1048937810L;

    public static final QPowerInfo powerInfo = new QPowerInfo("powerInfo");

    /**
     * Built from this so the inherited paths share the root; it must stay above the fields that
     * copy them.
     */
    public final QBaseObject _super = new QBaseObject(this);

    public final NumberPath<Float> A12 = createNumber("A12", Float.class);

    public final NumberPath<Float> A375 = createNumber("A375", Float.class);

    public final NumberPath<Float> A48 = createNumber("A48", Float.class);

    public final NumberPath<Float> A5 = createNumber("A5", Float.class);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    /**
     * Hum and Pre differ in case from HUM and PRE in QCtrlInfo. Each name must match its own
     * entity's property exactly, since lookup is by name.
     */
    public final NumberPath<Float> Hum = createNumber("Hum", Float.class);

    public final StringPath packageId = createString("packageId");

    //inherited
    public final StringPath id = _super.id;

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    /**
     * A BooleanPath, so filters use isTrue(), isFalse() or eq with a Boolean. The OCP_ and STA_
     * paths here are boolean, while the OCP_P and STA_P paths in QCtrlInfo are Integer, so
     * predicates on them cannot be moved between the two types unchanged.
     */
    public final BooleanPath OCP_12V = createBoolean("OCP_12V");

    public final BooleanPath OCP_SFP1 = createBoolean("OCP_SFP1");

    public final BooleanPath OCP_SFP2 = createBoolean("OCP_SFP2");

    public final NumberPath<Float> Pitch = createNumber("Pitch", Float.class);

    public final NumberPath<Float> Pre = createNumber("Pre", Float.class);

    public final NumberPath<Float> Roll = createNumber("Roll", Float.class);

    public final BooleanPath STA_12V = createBoolean("STA_12V");

    public final NumberPath<Float> T1 = createNumber("T1", Float.class);

    public final NumberPath<Float> T1_Vicor48V = createNumber("T1_Vicor48V", Float.class);

    public final NumberPath<Float> T2 = createNumber("T2", Float.class);

    public final NumberPath<Float> T2_Vicor48V = createNumber("T2_Vicor48V", Float.class);

    public final NumberPath<Float> T_10W = createNumber("T_10W", Float.class);

    public final NumberPath<Float> T_30W = createNumber("T_30W", Float.class);

    public final NumberPath<Float> T_Vicor12V = createNumber("T_Vicor12V", Float.class);

    public final StringPath topic = createString("topic");

    public final NumberPath<Float> V12 = createNumber("V12", Float.class);

    public final NumberPath<Float> V375 = createNumber("V375", Float.class);

    public final NumberPath<Float> V5 = createNumber("V5", Float.class);

    /**
     * Creates a root path with the given alias, as the static instance does.
     */
    public QPowerInfo(String variable) {
        super(PowerInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies type and metadata from an existing path, allowing a PowerInfo subclass type and
     * keeping that path's parent and alias.
     */
    public QPowerInfo(Path<? extends PowerInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QPowerInfo(PathMetadata metadata) {
        super(PowerInfo.class, metadata);
    }

}
