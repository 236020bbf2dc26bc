// Stand-in for the platform's primary-key snapshot: the keys of rows an entity had in one table when it was loaded.
package kd.bos.dataentity.entity;

public class PkSnapshot {
	public String TableName;
	public Object[] Oids;
}
