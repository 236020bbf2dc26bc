// Stand-in for the platform's database schema element base: a named table part (index, constraint, relation).
package kd.bos.dataentity.metadata.database;

public abstract class DbMetadataBase {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
