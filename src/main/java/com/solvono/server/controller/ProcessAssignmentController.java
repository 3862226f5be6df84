/*
 * Serves workflow assignee lookups as GET endpoints. Each one delegates to an
 * IProcessAssignmentService bean, which is fetched from the Spring context on every call rather
 * than injected. Single lookups return user codes as strings, and the list endpoints return
 * department, role and principal view models. Every result is wrapped with JrsfReturn.okData.
 */
package com.solvono.server.controller;

import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.process.viewmodel.ProcessDepartment;
import com.solvono.common.process.viewmodel.ProcessPrincipal;
import com.solvono.common.process.viewmodel.ProcessRole;
import com.solvono.common.service.IProcessAssignmentService;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.server.utils.JrsfReturn;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/process/assignment/")
public class ProcessAssignmentController {
    /**
     * Each lookup reads one id from a required query parameter, so Spring rejects a request
     * without it before the service is touched.
     */
    @GetMapping("/leader")
    public JrsfReturn getUserLeader(@RequestParam("userId") String userId) {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        String userCode=assignmentService.getDirectLeader(userId);
        return JrsfReturn.okData(userCode);
    }

    @GetMapping("/department/leader")
    public JrsfReturn getDepartmentLeader(@RequestParam("deptId") String deptId) {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        String userCode=assignmentService.getDepartmentLeader(deptId);
        return JrsfReturn.okData(userCode);
    }

    /**
     * Members come back as one String rather than a list, and the caller splits it.
     */
    @GetMapping("/department/members")
    public JrsfReturn getDepartmentMembers(@RequestParam("deptId") String deptId) {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        String userCodes=assignmentService.getDepartmentMembers(deptId);
        return JrsfReturn.okData(userCodes);
    }

    @GetMapping("/role/members")
    public JrsfReturn getRoleMembers(@RequestParam("roleId") String roleId) {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        String userCodes=assignmentService.getRoleUsers(roleId);
        return JrsfReturn.okData(userCodes);
    }

    /**
     * This endpoint and the two after it take no parameters and return the service's full lists.
     */
    @GetMapping("/departments")
    public JrsfReturn getAllDepartments() {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        List<ProcessDepartment> processDepartmentList=assignmentService.getAllDepartments();
        return JrsfReturn.okData(processDepartmentList);
    }

    @GetMapping("/roles")
    public JrsfReturn getAllRoles() {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        List<ProcessRole> processRoleList=assignmentService.getAllRoles();
        return JrsfReturn.okData(processRoleList);
    }

    @GetMapping("/assignable")
    public JrsfReturn getAllAssignable() {
        IProcessAssignmentService assignmentService=getProcessAssignmentService();
        List<ProcessPrincipal> processPrincipalList=assignmentService.getAllAssignable();
        return JrsfReturn.okData(processPrincipalList);
    }

    /**
     * Resolves the bean on each call. A null from getBean means no implementation is registered
     * and becomes a JrsfServiceException, which the controller advice returns as an error result.
     */
    private IProcessAssignmentService getProcessAssignmentService() {
        IProcessAssignmentService assignmentService=SpringContextUtils.getBean(IProcessAssignmentService.class);
        if (assignmentService==null) {
            throw new JrsfServiceException("未注册流程用户指派服务");
        }
        return assignmentService;
    }
}
