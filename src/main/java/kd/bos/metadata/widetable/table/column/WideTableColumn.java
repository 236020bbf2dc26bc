/*
 * Abstract base for one column of a wide table. Each subclass reports a java.sql.Types code and
 * sets its length, precision, scale or default in its constructor. genFieldDesc switches on that
 * code to build the SQL column definition fragment. isTypeAcceptable decides whether a metadata
 * Field may map to this column, combining an optional class adapter with a type-code match that
 * subclasses can widen through matchDBType.
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;
import kd.bos.metadata.widetable.table.WideTableMetadataBase;

public abstract class WideTableColumn extends WideTableMetadataBase {
    /**
     * Used by the default branch for any type code not listed; it fixes length 50 and a
     * single-space default whatever the column's own settings.
     */
    static String NVARCHAR_DEFAULT_SQL = "%s NVARCHAR(50) DEFAULT(' ') NOT NULL";

    static String BIG_INT = "%s BIGINT";
    /**
     * The default value is inserted unquoted here, whereas the INT branch wraps it in quotes.
     */
    static String BIG_INT_NOTNULL = "%s BIGINT DEFAULT(%s) NOT NULL";

    /**
     * Read only by the NVARCHAR/VARCHAR and CHAR branches; it stays 0 unless a subclass sets it.
     */
    private int length = 0;//长度
    /**
     * Precision and scale are read only by the DECIMAL branch.
     */
    private int precision = 23;//精度
    private int scale = 10;//标度
    /**
     * Emitted inside quotes for NVARCHAR and CHAR columns; for BIGINT and INTEGER, a blank value
     * drops the default and NOT NULL entirely.
     */
    private String def = " ";//默认值
    /**
     * Only stored and returned here; genFieldDesc does not consult it.
     */
    private boolean isSysColumn = false;//是否是业务无关字段

    public WideTableColumn( String fieldName ){
        super( fieldName );
    }

    public void setFieldLen( int length ){
        this.length = length;
    }

    public void setPrecision( int precision ){
        this.precision = precision;
    }

    public void setScale( int scale ){
        this.scale = scale;
    }

    public void setDBDefValue( String def ){
        this.def = def;
    }

    public int getFieldLen(){
        return length;
    }

    public int getPrecision(){
        return precision;
    }

    public int getScale(){
        return scale;
    }

    /**
     * This code drives both the genFieldDesc switch and matchDBType.
     */
    abstract public int getFieldDBType();

    String getDBDefValue(){
        return this.def;
    }

    String getFieldName(){
        return this.getName();
    }

    /**
     * A null or empty name yields an empty string instead of a definition.
     */
    public String genFieldDesc(){
        String fieldDesc = "";

        if( this.getFieldName() == null || this.getFieldName().isEmpty() ){
            return fieldDesc;
        }

        switch( this.getFieldDBType() ){
            case Types.VARCHAR:
            // VARCHAR is created as NVARCHAR too: a VarcharColumn "f" gives "f NVARCHAR(50)
            // DEFAULT(' ') NOT NULL".
            case Types.NVARCHAR:{
                fieldDesc = String.format( "%s NVARCHAR(%s) DEFAULT('%s') NOT NULL", this.getFieldName(),
                        this.getFieldLen(), this.getDBDefValue() );

            }
            break;

            case Types.NCLOB: {
                // Length is ignored, so NClobColumn's large length never reaches the SQL.
                fieldDesc = String.format( "%s NCLOB NULL", this.getFieldName() );
            }
            break;

            case Types.DECIMAL: {
                fieldDesc = String.format( "%s DECIMAL(%s,%s)", this.getFieldName(), this.getPrecision(),
                        this.getScale() );
            }
            break;

            case Types.BIGINT: {
                // With default "0", field "f" gives "f BIGINT DEFAULT(0) NOT NULL".
                if( StringUtils.isNotBlank( this.getDBDefValue() ) ){
                    fieldDesc = String.format( BIG_INT_NOTNULL, this.getFieldName(), this.getDBDefValue() );
                }
                else {
                    fieldDesc = String.format( BIG_INT, this.getFieldName() );
                }
            }
            break;
            case Types.CHAR: {
                fieldDesc = String.format( "%s CHAR(%s) DEFAULT('%s') NOT NULL", this.getFieldName(),
                        this.getFieldLen(), this.getDBDefValue() );
            }
            break;
            case Types.INTEGER:{
                if( StringUtils.isNotBlank( this.getDBDefValue() ) ){
                    // The literal " NOT NULL" already starts with a space, so the result holds two
                    // spaces, e.g. "f INT DEFAULT('0')  NOT NULL".
                    fieldDesc = String.format( "%s INT DEFAULT('%s') %s", this.getFieldName(), this.getDBDefValue(), " NOT NULL" );
                }
                else {
                    fieldDesc = String.format( "%s INT", this.getFieldName() );
                }
            }
            break;

            case Types.TIMESTAMP:
            // TimeStampColumn reports DATE and so lands here, producing a DATETIME column.
            case Types.DATE: {
                fieldDesc = String.format( "%s DATETIME ", this.getFieldName() );
            }
            break;
            case Types.SQLXML:
                fieldDesc = String.format( "%s XMLTYPE NULL", this.getFieldName() );
                break;
            case Types.BLOB:
                fieldDesc = String.format( "%s BLOB NULL", this.getFieldName() );
                break;
            // The code marks type code 2022 as spatial and maps it to GEOGRAPHY.
            case 2022: {//spatial
                fieldDesc = String.format( "%s GEOGRAPHY", this.getFieldName() );
            }
            break;
            default:{
                fieldDesc = String.format( NVARCHAR_DEFAULT_SQL, this.getFieldName() );
            }
        }
        return fieldDesc;
    }

    /**
     * While this is null, acceptance depends only on the DB type match.
     */
    protected EntityTypeSelectorAdapter mappers = null;

    /**
     * 注册动态类型适配器
     * 其后将通过适配器判断是否适用于某种entity类型
     * 默认情况不配设此项，则以type类型为准
     */
    public void registerTypeFilter(EntityTypeSelectorAdapter mapper )
    {
        mappers = mapper;
    }

    /**
     * A field passes only when the adapter, if registered, admits its class and matchDBType also
     * succeeds; both checks always run.
     */
    public boolean isTypeAcceptable(Field field)
    {
        boolean result = true;
        if( this.mappers != null )
        {
            result = this.mappers.isAdaptable(field.getClass());
        }
        return matchDBType(field) && result;
    }

    /**
     * By default the codes must be equal; TimeStampColumn and CitextColumn widen this to accept a
     * second type.
     */
    protected boolean matchDBType(Field field)
    {
        return field.getFieldDBType() == this.getFieldDBType();
    }

    public boolean isSysColumn(){
        return isSysColumn;
    }

    public void setSysColumn( boolean sysColumn ){
        isSysColumn = sysColumn;
    }
}
