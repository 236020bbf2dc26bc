// Stand-in for the platform's base error codes: the codes the metadata module raises, with message patterns.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos.error", "%s");
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
    public static final ErrorCode nullError = new ErrorCode("bos.nullError", "%s");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode jSONParsing = new ErrorCode("bos.jsonParsing", "%s");
    public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");
    public static final ErrorCode designMetaDataNotExist = new ErrorCode("bos.designMetaDataNotExist",
            "design metadata not found in %s: %s");
}
