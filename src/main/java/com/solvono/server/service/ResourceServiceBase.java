/*
 * Describes the resources exposed by IJrsfService beans as ResourceViewModel metadata: a name, a
 * display name and, when a single resource is asked for, a field-by-field description of its view
 * model class. getResources looks up one service and hands its view model class to analysisClass.
 * analysisClass reads the JrsfViewModel annotation and calls analysisField on each declared field.
 * analysisField calls back into analysisClass for fields, collection elements and map values whose
 * type extends BaseViewModel, and the per-thread analysing set stops that recursion from looping
 * on cyclic references. getAllResources lists only names and display names from the Spring
 * context, while the _bak methods scan configured packages instead.
 */
package com.solvono.server.service;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.annotation.JrsfField;
import com.solvono.common.annotation.JrsfViewModel;
import com.solvono.common.config.AppProperties;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.resource.FieldViewModel;
import com.solvono.common.resource.ResourceViewModel;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.common.viewmodel.BaseViewModel;
import com.mysema.commons.lang.Assert;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.Size;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ResourceServiceBase {

    /**
     * View models being described on this thread: one that a field leads back to is named, its fields not described again.
     */
    private final ThreadLocal<Set<Class<?>>> analysing = ThreadLocal.withInitial(HashSet::new);

    //获取资源
    public ResourceViewModel getResources(String resName) {

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(resName);
        // Fails fast, with the resource name in the message, when no service is registered under
        // that name.
        Assert.notNull(service, resName + " resource not found!");

        Class<? extends BaseViewModel> clazz = EvCommonTool.getServiceViewModel(service);
        return analysisClass(clazz);
    }

    public List<ResourceViewModel> getAllResources()
    {
        try{
            Map<String, IJrsfService> allBean = SpringContextUtils.getApplicationContext().getBeansOfType(IJrsfService.class);
            List<ResourceViewModel> lstResource = new ArrayList<>();
            // Each IJrsfService bean in the context yields at most one entry. Services with no
            // view model class, or whose view model lacks JrsfViewModel, are skipped.
            for(String name : allBean.keySet())
            {
                IJrsfService service = allBean.get(name);
                Class<?> clsViewModel = EvCommonTool.getJrsfViewModel(service);
                if(clsViewModel == null) continue;
                JrsfViewModel jrsfViewModel = clsViewModel.getDeclaredAnnotation(JrsfViewModel.class);
                if(jrsfViewModel == null) continue;
                String displayName = jrsfViewModel.displayName();
                ResourceViewModel res = new ResourceViewModel();
                // Drops the seven-character "Service" suffix, e.g. bean "userService" gives
                // resource name "user"; other bean names are kept as they are.
                if(name.endsWith("Service"))
                {
                    res.setResourceName(name.substring(0, name.length() - 7));
                }
                else
                {
                    res.setResourceName(name);
                }
                res.setDisplayName(displayName);
                lstResource.add(res);
            }
            return lstResource;
        }
        catch (Exception e)
        {
            // Any failure, including one from looking up the application context, is rethrown as
            // JrsfServiceException carrying only the original message.
            throw new JrsfServiceException("获取资源异常:" + e.getMessage());
        }
    }

    public List<ResourceViewModel> getAllResources_bak(){
        List<String> viewModelNames = new ArrayList<>();
        List<ResourceViewModel> ress = new ArrayList<>();
        Class<? extends BaseViewModel> classType = null;
        // The setting may list several packages separated by semicolons; each is scanned and
        // analysed in turn, and viewModelNames is cleared after each package so names are not
        // resolved against the wrong package.
        if(AppProperties.getViewModelPackage().indexOf(";") != -1) {
            String[] arrPackage = AppProperties.getViewModelPackage().split(";");
            for(String sp : arrPackage){
                scanViewModel(sp, viewModelNames);

                for(String vmName : viewModelNames)
                {
                    ress.add(analysisClass(sp, vmName));
                }
                viewModelNames.clear();
            }
        } else {
            scanViewModel(AppProperties.getViewModelPackage(), viewModelNames);

            for(String vmName : viewModelNames)
            {
                ress.add(analysisClass(AppProperties.getViewModelPackage(), vmName));
            }
        }

        return ress;
    }

    public String getAllResourceNames_bak(){
        String servicePackages = AppProperties.getServicePackage();
        String[] arrPackage = servicePackages.split(";");
        List<String> resNames = new ArrayList<>();
        for(String strPackage : arrPackage) {
            Set<Class<?>> allService = EvCommonTool.getClasses(strPackage);
            for (Class<?> service : allService) {
                String sName = service.getSimpleName();

                // Only classes whose simple name ends in Service count, e.g. UserService
                // contributes "User", and the result is a comma-joined string such as
                // "User,Order".
                if (sName.endsWith("Service")) {
                    sName = sName.substring(0, sName.length() - 7);
                    resNames.add(sName);
                }
            }
        }

        return String.join(",", resNames);
    }

    private void scanViewModel(String viewModelPackage, List<String> viewModelNames){

        Set<Class<?>> setClass = EvCommonTool.getClasses(viewModelPackage);
        // A null class set leaves the name list unchanged.
        if(setClass != null){
            setClass.forEach(o-> viewModelNames.add(o.getSimpleName()));
        }
    }

    private ResourceViewModel analysisClass(String packageName, String vmName){
        Class<?> clazz;
        try{
            // The class is loaded by a fully qualified name built from the package and the simple
            // name; any load failure becomes a JrsfServiceException naming that class.
            clazz = Class.forName(packageName + "." + vmName);
        }
        catch (Exception e){
            throw new JrsfServiceException("load class : " + packageName + "." + vmName + " faild");
        }

        return analysisClass(clazz);
    }

    private ResourceViewModel analysisClass(Class<?> clazz){
        String vmName = clazz.getSimpleName();
        ResourceViewModel resource = new ResourceViewModel();
        // The last nine characters are cut off, so UserViewModel becomes User; a simple name
        // shorter than nine characters makes substring throw.
        resource.setResourceName(vmName.substring(0, vmName.length() - 9));
        JrsfViewModel jrsfViewModel = clazz.getDeclaredAnnotation(JrsfViewModel.class);
        // An absent annotation or a blank displayName falls back to the resource name.
        if(jrsfViewModel != null && StringUtils.hasText(jrsfViewModel.displayName())) {
            resource.setDisplayName(jrsfViewModel.displayName());
        }  else {
            resource.setDisplayName(resource.getResourceName());
        }

        resource.setFullName(vmName);
        // If this class is already being analysed further up this thread's call chain, only the
        // name-level description is returned, with fields left unset; this ends the recursion for
        // cycles such as a view model with a field of its own type.
        if (!analysing.get().add(clazz)) {
            return resource;
        }
        List<FieldViewModel> fieldViewModels = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (Field field :fields) {
                FieldViewModel fieldViewModel = analysisField(field);
                if (fieldViewModel != null) {
                    fieldViewModels.add(fieldViewModel);
                }
            }
        } finally {
            // Removing in finally keeps the thread-local set accurate even when a field analysis
            // throws, so a later call on the same pooled thread is not cut short.
            analysing.get().remove(clazz);
        }
        resource.setFields(fieldViewModels);

        return resource;
    }

    private FieldViewModel analysisField(Field field){
        FieldViewModel fViewModel = new FieldViewModel();
        fViewModel.setFieldName(field.getName());

        JrsfField jrsfField = field.getAnnotation(JrsfField.class);
        if(jrsfField != null) {
            // A JrsfField with isPublic false hides the field; returning null makes analysisClass
            // leave it out.
            if (!jrsfField.isPublic()) {
                return null;
            }
            fViewModel.setDisplayName(jrsfField.displayName());
        }

        Size size = field.getAnnotation(Size.class);
        if(size != null){
            fViewModel.setMaxLength(size.max());
        }

        // Falls back to the Java field name when no annotation, or an empty annotation value,
        // supplied a display name.
        if(EvString.isEmpty(fViewModel.getDisplayName())){
            fViewModel.setDisplayName(field.getName());
        }

        // Checks run in order: primitives, String and wrappers first, then nested view models as
        // "Object", collections as "Array" and maps as "Map"; any other type keeps a null field
        // type.
        if(isBaseType(field)) {
            fViewModel.setFieldType(field.getType().getSimpleName());
        } else if (BaseViewModel.class.isAssignableFrom(field.getType())){
            fViewModel.setFieldType("Object");
            fViewModel.setRelObject(analysisClass(field.getType()));
        } else if (Collection.class.isAssignableFrom(field.getType())){
            fViewModel.setFieldType("Array");
            if (field.getGenericType() instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                // Only the first type argument is read, so List<UserViewModel> links a description
                // of UserViewModel while List<String> gets only the Array type.
                Class clazz = (Class) parameterizedType.getActualTypeArguments()[0];
                if(BaseViewModel.class.isAssignableFrom(clazz)) {
                    fViewModel.setRelObject(analysisClass(clazz));
                }
            }
        } else if (Map.class.isAssignableFrom(field.getType())){
            fViewModel.setFieldType("Map");
            if (field.getGenericType() instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
                Class key = (Class) parameterizedType.getActualTypeArguments()[0];

                Class value = (Class) parameterizedType.getActualTypeArguments()[1];
                JSONObject mapType = new JSONObject();
                mapType.put("keyType", key.getSimpleName());

                if(BaseViewModel.class.isAssignableFrom(value)) {
                    mapType.put("valueType", "Object");
                    mapType.put("valueObject", analysisClass(value));

                }
            }
        }

        return fViewModel;
    }

    private boolean isBaseType(Field field){

        // A type counts as basic when it is primitive, exactly java.lang.String, or has a public
        // static TYPE field holding a primitive class, which is how wrapper classes such as
        // Integer expose int.
        if(field.getType().isPrimitive()){ //基本类型
            return true;
        }else{
            if(field.getType().getName().equals("java.lang.String")){ //字符串类型直接拿出
                return true;
            }

            try {
                Class t = (Class) field.getType().getField("TYPE").get(null);
                if (t.isPrimitive()) { //包装类型
                    return true;
                } else {
                    return false;
                }
            }catch (Exception e) {
                return false;
            }
        }
    }
}
