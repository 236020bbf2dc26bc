// Stand-in for the platform's result-set callback: DB.query hands it the open ResultSet and returns its result.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
