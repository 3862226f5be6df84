/*
 * Describes the CtrlInfo entity as typed Querydsl paths, so queries can name its properties with
 * checked Java types instead of strings. Each public field is a path below this object's root
 * metadata. The static ctrlInfo instance is the default root, and any further instance made with
 * another variable name acts as a separate alias. The id and audit paths are taken from a
 * QBaseObject that shares this root. The remaining paths are created here by property name.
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
 * QCtrlInfo is a Querydsl query type for CtrlInfo
 */
public class QCtrlInfo extends EntityPathBase<CtrlInfo> {

    /**
     * Querydsl expressions are Serializable, so the class declares a fixed stream identifier
     * instead of relying on a computed one.
     */
    private static final long serialVersionUID = -1072303362L;

    /**
     * Default root whose alias is ctrlInfo. For example, ctrlInfo.MASTER.eq(1) compares the MASTER
     * property of that alias. A query that needs the entity twice, such as a self-join, must
     * create a second instance with another variable name.
     */
    public static final QCtrlInfo ctrlInfo = new QCtrlInfo("ctrlInfo");

    /**
     * Built from this, so its paths hang off the same root and alias. It must stay above the
     * inherited fields, because field initializers run top to bottom and those fields read _super;
     * placed lower, they would be null.
     */
    public final QBaseObject _super = new QBaseObject(this);

    /**
     * Each name passed to createNumber must match the CtrlInfo property exactly, case and
     * underscores included, and the Float type must match the property's Java type. A mismatch is
     * only caught when the query is run against the entity model.
     */
    public final NumberPath<Float> A48 = createNumber("A48", Float.class);

    public final NumberPath<Float> A5 = createNumber("A5", Float.class);

    public final NumberPath<Float> A_P1 = createNumber("A_P1", Float.class);

    public final NumberPath<Float> A_P2 = createNumber("A_P2", Float.class);

    public final NumberPath<Float> A_P3 = createNumber("A_P3", Float.class);

    public final NumberPath<Float> A_P4 = createNumber("A_P4", Float.class);

    public final NumberPath<Float> B_P1 = createNumber("B_P1", Float.class);

    public final NumberPath<Float> B_P2 = createNumber("B_P2", Float.class);

    public final NumberPath<Float> B_P3 = createNumber("B_P3", Float.class);

    public final NumberPath<Float> B_P4 = createNumber("B_P4", Float.class);

    //inherited
    public final DateTimePath<java.util.Date> createdTime = _super.createdTime;

    //inherited
    public final StringPath creator = _super.creator;

    public final NumberPath<Float> HUM = createNumber("HUM", Float.class);

    public final StringPath packageId = createString("packageId");

    //inherited
    public final StringPath id = _super.id;

    /**
     * Integer rather than Float, as are the OCP_P and STA_P paths below, so comparisons with it
     * take Integer operands.
     */
    public final NumberPath<Integer> MASTER = createNumber("MASTER", Integer.class);

    //inherited
    public final DateTimePath<java.util.Date> modifiedTime = _super.modifiedTime;

    //inherited
    public final StringPath modifier = _super.modifier;

    public final NumberPath<Integer> OCP_P1 = createNumber("OCP_P1", Integer.class);

    public final NumberPath<Integer> OCP_P2 = createNumber("OCP_P2", Integer.class);

    public final NumberPath<Integer> OCP_P3 = createNumber("OCP_P3", Integer.class);

    public final NumberPath<Integer> OCP_P4 = createNumber("OCP_P4", Integer.class);

    public final NumberPath<Float> Pitch = createNumber("Pitch", Float.class);

    public final NumberPath<Float> PRE = createNumber("PRE", Float.class);

    public final NumberPath<Float> Roll = createNumber("Roll", Float.class);

    public final NumberPath<Integer> STA_P1 = createNumber("STA_P1", Integer.class);

    public final NumberPath<Integer> STA_P2 = createNumber("STA_P2", Integer.class);

    public final NumberPath<Integer> STA_P3 = createNumber("STA_P3", Integer.class);

    public final NumberPath<Integer> STA_P4 = createNumber("STA_P4", Integer.class);

    public final NumberPath<Float> T1 = createNumber("T1", Float.class);

    public final NumberPath<Float> T2 = createNumber("T2", Float.class);

    public final NumberPath<Float> T_10W = createNumber("T_10W", Float.class);

    public final NumberPath<Float> T_30W = createNumber("T_30W", Float.class);

    public final NumberPath<Float> T_NRLT = createNumber("T_NRLT", Float.class);

    public final NumberPath<Float> T_PRLT = createNumber("T_PRLT", Float.class);

    public final StringPath topic = createString("topic");

    public final NumberPath<Float> V48 = createNumber("V48", Float.class);

    public final NumberPath<Float> V5 = createNumber("V5", Float.class);

    /**
     * Creates a root path whose alias is the given variable; the static instance is made this way.
     */
    public QCtrlInfo(String variable) {
        super(CtrlInfo.class, PathMetadataFactory.forVariable(variable));
    }

    /**
     * Copies the type and metadata of an existing path, so the result may be typed as a CtrlInfo
     * subclass and keeps that path's parent and alias.
     */
    public QCtrlInfo(Path<? extends CtrlInfo> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Wraps the given metadata as a CtrlInfo path, for instance metadata that names a property of
     * a parent path.
     */
    public QCtrlInfo(PathMetadata metadata) {
        super(CtrlInfo.class, metadata);
    }

}
