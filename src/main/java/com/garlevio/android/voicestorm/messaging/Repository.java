/*
 * Store contract: save and update return the stored entity's id, and findAll lists them all.
 */
package com.garlevio.android.voicestorm.messaging;

import java.io.Serializable;
import java.util.List;

interface Repository <ID extends Serializable, T>{

    public ID save(T entity);

    public ID update(T entity);

    public List<T> findAll();

}
