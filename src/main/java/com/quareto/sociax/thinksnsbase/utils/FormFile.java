/*
 * Immutable description of one file for a multipart upload: where to read its bytes, the name and
 * form field it is sent under, and its declared content type. FormPost reads all four when it
 * writes the file part.
 */
package com.quareto.sociax.thinksnsbase.utils;

/**
 * 表单里要上传的一个文件
 */
public class FormFile {

    /**
     * Local path; the file at it is read whole into memory at upload time.
     */
    private final String filePath;
    private final String fileName;
    private final String formFieldName;
    private final String contentType;

    /**
     * @param filePath 要发送的文件
     * @param fileName 服务器看到的文件名
     * @param formFieldName 表单字段名
     * @param contentType 如 application/octet-stream
     */
    public FormFile(String filePath, String fileName, String formFieldName, String contentType) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.formFieldName = formFieldName;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFormFieldName() {
        return formFieldName;
    }

    public String getContentType() {
        return contentType;
    }
}
