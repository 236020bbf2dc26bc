/*
 * Maps a write-back rule row in T_BOTP_WriteBackRule, with the source and target entity numbers,
 * the modifier, the dates and the two status codes. Deploying first runs the base deploy, then
 * stamps the modifier and modify date, and updates the inherited rule version through the writer
 * service. It then writes operation-log rows outside the current transaction, and last clears the
 * writer's cache for this rule. Any failure while logging is caught and logged, so the cache is
 * still cleared.
 */
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.BOTPServiceFactory;
import kd.bos.service.botp.metadata.IWriteBackRuleReaderProxy;
import kd.bos.service.botp.metadata.IWriteBackRuleWriterProxy;
import kd.bos.service.metadata.MetadataLogService;

@DataEntityTypeAttribute(tableName="T_BOTP_WriteBackRule",dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMeta extends DesignMeta {

	private static Log log = LogFactory.getLog(DesignWriteBackRuleMeta.class);
	
	private static final long serialVersionUID = -1720814134304411520L;
	/**
	 * 源单实体
	 */
	private String sourceEntityNumber;
	/**
	 * 目标单实体
	 */
	private String targetEntityNumber;
	/**
	 * 创建日期
	 */
	private Date createDate = new Date();
	/**
	 * 修改者
	 */
	private Long modifierId;
	/**
	 * 修改日期
	 */
	private Date modifyDate;
	/**
	 * 系统状态
	 */
	private String sysStatus;
	/**
	 * 自定义状态
	 */
	private String custStatus = "1";
	

	/**
	 * Marked isDbIgnore, so the inherited number is not mapped to a column of this table; the same
	 * holds for getSubSysId below.
	 */
	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public Integer getSubSysId() {
		return super.getSubSysId();
	}
	
	@SimplePropertyAttribute(alias="FSourceEntityNumber",dbType=java.sql.Types.VARCHAR)
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}
	
	@SimplePropertyAttribute(alias="FTargetEntityNumber",dbType=java.sql.Types.VARCHAR)
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}
	
	@SimplePropertyAttribute(alias="FCreateDate",dbType=java.sql.Types.DATE)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	
	@SimplePropertyAttribute(alias="FModifierId",dbType=java.sql.Types.BIGINT)
	public Long getModifierId() {
		return modifierId;
	}

	public void setModifierId(Long modifierId) {
		this.modifierId = modifierId;
	}
	
	@SimplePropertyAttribute(alias="FModifyDate",dbType=java.sql.Types.DATE)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias="FSysStatus",dbType=java.sql.Types.CHAR)
	public String getSysStatus() {
		return sysStatus;
	}

	public void setSysStatus(String sysStatus) {
		this.sysStatus = sysStatus;
	}

	@SimplePropertyAttribute(alias="FCustStatus",dbType=java.sql.Types.CHAR)
	public String getCustStatus() {
		return custStatus;
	}

	public void setCustStatus(String custStatus) {
		this.custStatus = custStatus;
	}
	
	
	@Override
	public void deployMetadata(){
		super.deployMetadata();
		setModifierId(Long.valueOf(RequestContext.get().getUserId()));
		setModifyDate(new Date());
		//更新库
		IWriteBackRuleWriterProxy writeBackRuleWriter = BOTPServiceFactory.getSingletonService(IWriteBackRuleWriterProxy.class);
		// With no upgrade strategy the version is updated by id alone; otherwise the strategy is
		// passed as a JSON string.
		if (this.getUpgradeStrategy() == null) {
			writeBackRuleWriter.updateInheritRuleVer(this.getId());
		} else {
			writeBackRuleWriter.updateInheritRuleVer(this.getId(), SerializationUtils.toJsonString(this.getUpgradeStrategy()));
		}
        // Runs under TX.notSupported(), a separate transaction scope from the caller's. Any
        // exception inside is only logged, so the deploy still reaches clearCache.
        try (TXHandle h = TX.notSupported()) {
			writeMetadataLog(this.getId(),getSourceEntityNumber(),getTargetEntityNumber(),this.getDataXml(),this.getBizappId());
		}catch (Exception e){
			log.error("导入反写规则记录操作日志异常",e);
		}
		// Cleared after the version update, so the next read loads the rule as just deployed.
		writeBackRuleWriter.clearCache(this.getId());
	}
	
	/**
	 * Writes an import log entry for the rule, preceded by a one-time BotpInit baseline if no log
	 * exists yet for this rule id. Both use the number "source-target", e.g. "A-B" for source A
	 * and target B.
	 */
	private void writeMetadataLog(String ruleId,String sourceEntityNumber,String targetEntityNumber,String xmlData,String bizappId) {
		String metaId = ruleId;
		String metaNumber = sourceEntityNumber + "-" + targetEntityNumber;
		String remark = ResManager.loadKDString("反写规则", "DesignWriteBackRuleMeta_0", "bos-metadata");
		MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);

		
		List<String> ruleIdList = new ArrayList<>(1);
		ruleIdList.add(ruleId);
		
		if (CollectionUtils.isEmpty(logService.queryMetaIds(ruleIdList))) {
			// 初始化层
			// 检测是否需要写log(metaid)，如果已经有就不用再写了
			
			IWriteBackRuleReaderProxy reader = BOTPServiceFactory.getPrototypeService(IWriteBackRuleReaderProxy.class);
			// Rebuilds the rule's current XML through a prototype reader; a null result skips the
			// baseline entry and only the import entry is written.
			String sourceXmlData = reader.buildXml(ruleId,false,false); 
			
			if (sourceXmlData != null) {
				// Each log row gets its own global id; the import entry below generates another.
				long logId = DB.genGlobalLongId();
				logService.addBotpMetaLog(metaId, metaNumber, sourceXmlData, MetaLogType.BotpInit.getValue(), logId, bizappId, remark);
			}
		}

		
		// 记录导入动作
		long logId = DB.genGlobalLongId();
		// Always written, with the XML passed in from deployMetadata, whether or not a baseline
		// was added.
		logService.addBotpMetaLog(metaId, metaNumber, xmlData, MetaLogType.BotpImport.getValue(), logId, bizappId, remark);
	}
	
}
