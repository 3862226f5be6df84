package examples.jrsf;

import com.solvono.common.annotation.EnableJrsfScheduling;
import com.solvono.common.annotation.JrsfScheduled;
import com.solvono.common.tools.DatabaseMysqlUtil;
import com.solvono.common.tools.JrsfDateUtils;
import com.solvono.common.tools.JrsfFileUtils;
import lombok.Getter;
import lombok.Setter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The example's timed job: a backup of the database (mysqldump) under the upload folder's backup/,
 * on the cron that getBackupCron gives (nightly at 2:00; change it, then reset the task through
 * JrsfScheduleService).
 */
@Component
@EnableJrsfScheduling
public class ExampleJobs {

    @Getter
    @Setter
    private String backupCron = "0 0 2 * * *";

    @Value("${spring.datasource.database}")
    private String database;

    @JrsfScheduled(method = "getBackupCron")
    public void backupDatabase() {
        new DatabaseMysqlUtil().backup(JrsfFileUtils.getFullPath("backup/" + database + "_" + JrsfDateUtils.getDate("yyyyMMddHHmmss") + ".sql"), database);
    }
}
