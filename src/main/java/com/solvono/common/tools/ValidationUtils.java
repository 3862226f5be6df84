/*
 * Runs Bean Validation on an object, either whole or for one property, and gathers each violation
 * into an ImportRowResult. Each violation is labelled with the field's annotated display name when
 * one is set. One Validator, built in the static initializer, is shared by all calls, and
 * validate(T) flattens the result to a message string.
 */
package com.solvono.common.tools;

import com.solvono.common.annotation.AnnotationUtils;
import com.solvono.common.annotation.EvFieldAnnotation;

import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

public class ValidationUtils {

    private static Validator validator;

    static {
        ValidatorFactory vf = Validation.buildDefaultValidatorFactory();
        validator = vf.getValidator();
    }

    public static <T> String validate(T obj) {
        ImportRowResult irr = validateGetErrProp(obj);
        return irr == null ? "" : irr.msgToString();
    }

    public static <T> ImportRowResult validateGetErrProp(T obj) {
        return validate(obj, null);
    }

    public static <T> ImportRowResult validateGetErrProp(T obj, String propertyName) {
        return validate(obj, propertyName);
    }

    private static <T> ImportRowResult validate(T obj, String propertyName) {
        ImportRowResult irr = new ImportRowResult<T>(obj);
        // A null object is rejected before any validation runs.
        if (obj == null) throw new RuntimeException("验证对象不能为空！");
        Set<ConstraintViolation<T>> set = null;
        // An unknown or missing property falls back to validating the whole object
        try {
            // getDeclaredField throws for an unknown or null name and does not see inherited
            // fields, so these cases also reach the catch.
            if(obj.getClass().getDeclaredField(propertyName) == null) {
                propertyName = null;
            }
        } catch(Exception ex) {
            propertyName = null;
        }
        if(propertyName == null) {
            set = validator.validate(obj);
        } else {
            set = validator.validateProperty(obj, propertyName);
        }

        if (set.size() > 0) {
            Map<String, EvFieldAnnotation> map = AnnotationUtils.getEvFieldAnnotation(obj.getClass());
            for (ConstraintViolation<T> va : set) {
                String fieldName = va.getPropertyPath().toString();
                // A violation on a field whose annotation has a non-empty displayName is reported
                // under that label; nested paths such as a.b keep the raw path.
                if(map.containsKey(fieldName) && !EvString.isEmpty(map.get(fieldName).displayName())) {
                    fieldName = map.get(fieldName).displayName();
                }
                // Every violation is merged with the fixed code "0".
                irr.mergeErrMsg(irr.new CheckRowError(fieldName, "0", va.getMessage()));
            }
        }

        return irr;
    }
}
