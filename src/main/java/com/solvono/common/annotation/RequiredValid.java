/*
 * Bean Validation checker for the Required constraint. A value passes only if it is non-null and,
 * for view models and entities, carries an identifying value. Dictionary types are checked by
 * dvalue instead of id, and any other object passes just by being non-null.
 */
package com.solvono.common.annotation;

import com.solvono.common.model.BaseObject;
import com.solvono.common.model.DataDict;
import com.solvono.common.tools.EvString;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.DataDictViewModel;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * <p>Description: viewModel 实体的字段属性注解验证</p> 
 * @ClassName: RequiredValid
 * 
 */
public class RequiredValid implements ConstraintValidator<Required, Object> {

	@Override
	public void initialize(Required constraintAnnotation) {
		
	}

	@Override
	public boolean isValid(Object obj, ConstraintValidatorContext constraintValidatorContext) {
		// A null value is treated as missing and fails.
		if(obj == null) {
			return false;
		}
		if(obj instanceof BaseViewModel) {
			// This dictionary view model test sits inside the BaseViewModel branch, so it runs
			// first; such an entry counts as set by its dvalue, even when its id is empty.
			if(obj instanceof DataDictViewModel) {
				return ((DataDictViewModel)obj).getDvalue() != null;
			}else {
				return !EvString.isEmpty(((BaseViewModel)obj).getId());
			}
		}else if(obj instanceof BaseObject) {
			if(obj instanceof DataDict) {
				return ((DataDict)obj).getDvalue() != null;
			}
			return !EvString.isEmpty(((BaseObject)obj).getId());
		}
		// Only non-null objects of other types reach this line, so it always returns true.
		return obj != null;
	}

}
