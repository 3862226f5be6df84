/*
 * Answers the process engine's assignee look-ups from fixed in-memory maps keyed by job number,
 * department or role, and logs the id of each deployed model. Member and role lists come back as
 * single comma-separated strings.
 */
package examples.jrsf;

import com.solvono.common.service.IProcessAssignmentService;
import com.solvono.common.service.ProcessAdapter;
import com.solvono.common.tools.EvLog;
import org.springframework.stereotype.Component;

import java.util.Map;

/**
 * The example's hooks for the process engine: what happens when a model is deployed, and who leads
 * whom (job numbers) for the engine's assignee look-ups (/process/assignment/...).
 */
@Component
public class ExampleProcessAdapter extends ProcessAdapter implements IProcessAssignmentService {

    /**
     * Maps each job number to its direct leader, which gives the chain C003 to B002 to A001. A001
     * has no entry, so getDirectLeader returns null for it.
     */
    private static final Map<String, String> LEADERS = Map.of("B002", "A001", "C003", "B002");
    private static final Map<String, String> DEPARTMENT_LEADERS = Map.of("D01", "A001");
    private static final Map<String, String> DEPARTMENT_MEMBERS = Map.of("D01", "A001,B002,C003");
    private static final Map<String, String> ROLE_USERS = Map.of("approver", "A001,B002");

    @Override
    public void processDeploy(String id) {
        EvLog.info("流程已部署: " + id);
    }

    @Override
    public String getDirectLeader(String userId) {
        // An unknown key gives null, but a null key throws NullPointerException, because Map.of
        // maps reject null look-ups.
        return LEADERS.get(userId);
    }

    @Override
    public String getDepartmentLeader(String dept) {
        return DEPARTMENT_LEADERS.get(dept);
    }

    @Override
    public String getDepartmentMembers(String dept) {
        return DEPARTMENT_MEMBERS.get(dept);
    }

    @Override
    public String getRoleUsers(String role) {
        return ROLE_USERS.get(role);
    }
}
