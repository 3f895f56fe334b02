package com.android.report.model;

/**
 * One report: the HTTP request it describes and, once stored, its row id and how often it was stored.
 */
public class ReportData
{
    public String method;
    
    public String url;
    
    public String httpRequestParams;
    
    /** 请求头（JSON 文本） */
    public String httpRequestHead;
    
    public int reportCount;
    
    /** 数据库行 _id */
    public int id;
}
