// Stand-in for the platform's runtime mobile table: a Container bean with the sequence, data source, type and freeze settings MobTableAp copies onto it.
package kd.bos.form.mcontrol.mobtable;

import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

public class MobTable extends Container {
    private boolean showSeq;
    private Map<String, Object> mobTableDataSource;
    private String mobTableType;
    private List<Map<String, String>> freezeList;

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public Map<String, Object> getMobTableDataSource() {
        return mobTableDataSource;
    }

    public void setMobTableDataSource(Map<String, Object> mobTableDataSource) {
        this.mobTableDataSource = mobTableDataSource;
    }

    public String getMobTableType() {
        return mobTableType;
    }

    public void setMobTableType(String mobTableType) {
        this.mobTableType = mobTableType;
    }

    public List<Map<String, String>> getFreezeList() {
        return freezeList;
    }

    public void setFreezeList(List<Map<String, String>> freezeList) {
        this.freezeList = freezeList;
    }
}
