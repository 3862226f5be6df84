/*
 * Implements the framework's authority hooks with one fixed account. login checks the username and
 * an MD5 of the password, logout always returns true, and hasResourceAuthority answers true for
 * every resource and access type.
 */
package examples.jrsf;

import com.solvono.common.authority.AccessType;
import com.solvono.common.authority.UserBase;
import com.solvono.common.service.IAuthorityService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.viewmodel.SessionViewModel;
import org.springframework.stereotype.Service;

/**
 * Login of the example: one user, admin, whose password (admin123) is held as its MD5.
 */
@Service
public class ExampleAuthorityService implements IAuthorityService {

    private static final String ADMIN_PASSWORD_MD5 = "01aaacfa5159477ac1c6c3a1a7b2de18";

    @Override
    public UserBase login(SessionViewModel opUser) {
        // Both checks must pass. A wrong name or hash makes login return null instead of throwing.
        if (!"admin".equals(opUser.getUsername()) || !ADMIN_PASSWORD_MD5.equals(EvCommonTool.getMD5ByString(opUser.getPassword()))) {
            return null;
        }
        UserBase user = new UserBase();
        // A new user is built on each login. Its job number A001 is the one that
        // ExampleProcessAdapter uses as the top leader.
        user.setId("u-admin");
        user.setUsername("admin");
        user.setJobNumber("A001");
        user.setFullName("管理员");
        return user;
    }

    @Override
    public boolean logout(String token) {
        return true;
    }

    @Override
    public boolean hasResourceAuthority(String resName, AccessType access) {
        return true;
    }
}
