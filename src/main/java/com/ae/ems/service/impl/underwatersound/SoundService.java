/*
 * Reads and writes the recorder parameters in one JSON file through JsonUtil, and keeps the last
 * read in a static map. Also saves SoundInfo rows with a generated id and creation time.
 */
package com.ae.ems.service.impl.underwatersound;

import com.ae.ems.entity.underwatersound.SoundInfo;
import com.ae.ems.service.util.JsonUtil;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;

import java.util.Date;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Parameters of the underwater sound recorder (jsonFile/sound.json: join, ip, port, type, timeType,
 * samplingRate, gain) and the sound_info rows.
 */
@Service
public class SoundService {
    private static final String FILE_NAME = "sound.json";

    /**
     * Loaded by getParameter; SoundTcpClient connects to its ip and port.
     */
    public static Map<String, Object> parameterSoundMap;

    @Autowired
    BaseDao baseDao;
    private final EntityManager entityManager;

    @Autowired
    public SoundService(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public Object getParameter() {
        // Rereads the file on every call and replaces the shared static map. The update methods do
        // not touch the map, so it changes only when this method runs again.
        parameterSoundMap = JsonUtil.getParameter(FILE_NAME);
        return parameterSoundMap;
    }

    public void updateParameter(Map<String, String> map) {
        JsonUtil.updateParameter(map, FILE_NAME);
    }

    /**
     * Same as updateParameter but for integer values, and it writes to the same file.
     */
    public void updateParameter2(Map<String, Integer> map) {
        JsonUtil.updateParameter2(map, FILE_NAME);
    }

    @Transactional
    public SoundInfo add(SoundInfo model) {
        // Any id or creation time that the caller set is overwritten.
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // Points the shared BaseDao at this service's EntityManager before saving, so the save
        // goes through it.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }
}
