/*
 * Describes SfpInfo as typed Querydsl paths. The static sfpInfo root shares its metadata with a
 * QBaseObject for the id and audit paths. The status flags, alarm flags, numeric values and the
 * packageId and topic strings are created here by name. Further aliases come from the
 * constructors.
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
 * QSfpInfo is a Querydsl query type for SfpInfo
 */
public class QSfpInfo extends EntityPathBase<SfpInfo> {

    private static final long serialVersionUID = 461262054L;

    public static final QSfpInfo sfpInfo = new QSfpInfo("sfpInfo");

    /**
     * Must be initialized before the inherited fields, whose initializers read it in textual
     * order.
     */
    public final QBaseObject _super = new QBaseObject(this);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    /**
     * A BooleanPath; filter with isTrue() or isFalse() rather than comparing numbers.
     */
    public final BooleanPath EYESAFE_STA = createBoolean("EYESAFE_STA");

    public final StringPath packageId = createString("packageId");

    //inherited
    public final StringPath id = _super.id;

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    /**
     * OP_MODE and OP_PARA are Float paths, so comparisons need Float operands such as
     * OP_MODE.eq(1f); an int literal does not compile here.
     */
    public final NumberPath<Float> OP_MODE = createNumber("OP_MODE", Float.class);

    public final NumberPath<Float> OP_PARA = createNumber("OP_PARA", Float.class);

    /**
     * Each _ALM flag has a matching _VAL number (PIN, POUT and TEMP). A query can combine the
     * pair, as in PIN_ALM.isTrue().and(PIN_VAL.gt(x)).
     */
    public final BooleanPath PIN_ALM = createBoolean("PIN_ALM");

    public final NumberPath<Float> PIN_VAL = createNumber("PIN_VAL", Float.class);

    public final BooleanPath POUT_ALM = createBoolean("POUT_ALM");

    public final NumberPath<Float> POUT_VAL = createNumber("POUT_VAL", Float.class);

    public final BooleanPath PUMP_STA = createBoolean("PUMP_STA");

    public final BooleanPath TEMP_ALM = createBoolean("TEMP_ALM");

    public final NumberPath<Float> TEMP_VAL = createNumber("TEMP_VAL", Float.class);

    public final StringPath topic = createString("topic");

    public QSfpInfo(String variable) {
        super(SfpInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Takes type and metadata from an existing path, keeping its parent and alias.
     */
    public QSfpInfo(Path<? extends SfpInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Wraps the given metadata, such as a property of a parent path, as an SfpInfo path.
     */
    public QSfpInfo(PathMetadata metadata) {
        super(SfpInfo.class, metadata);
    }

}
