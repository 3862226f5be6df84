package com.solvono.data;

import com.solvono.data.dao.BaseDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SolvonoDataApplication's context starts with the program's settings and reaches MariaDB.
 */
@SpringBootTest(classes = SolvonoDataApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class SolvonoDataApplicationTest {

    @Autowired
    BaseDao dao;

    @Test
    void contextReachesMariaDb() {
        Object version = dao.getEntityManager().createNativeQuery("select version()").getSingleResult();
        assertTrue(version.toString().contains("MariaDB"), version.toString());
    }
}
