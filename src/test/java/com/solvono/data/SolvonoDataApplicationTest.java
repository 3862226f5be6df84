/*
 * Boots the data module's Spring context without a web server and uses the injected BaseDao twice:
 * once to confirm the database is MariaDB, and once to confirm that a failing query raises
 * JrsfDaoException rather than yielding an empty result.
 */
package com.solvono.data;

import com.solvono.common.exception.JrsfDaoException;
import com.solvono.common.model.BaseObject;
import com.solvono.data.dao.BaseDao;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertThrows;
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
        // A native query needs no mapped entity, so this reaches the server even though the
        // program maps none.
        Object version = dao.getEntityManager().createNativeQuery("select version()").getSingleResult();
        assertTrue(version.toString().contains("MariaDB"), version.toString());
    }

    @Test
    void failedQueryIsThrownNotAnEmptyList() {
        // this program maps no entity, so the query on BaseObject fails
        assertThrows(JrsfDaoException.class, () -> dao.getObjects(BaseObject.class, Collections.emptyMap()));
    }
}
