/*
 * Declares the storage operations for content records: inserting one, reading all of them, and
 * looking one up by accId.
 */
package com.zalsalio.oldfix.helper;

import com.zalsalio.oldfix.entity.ContentEntity;

import java.util.List;

public interface OldFixDBEngine {

    /***
     * 数据插入
     */
    long insertContent(ContentEntity contentEntity);

    /***
     * 查询所有数据
     */
    List<ContentEntity> getContents();

    /***
     * 根据accId查询
     */
    ContentEntity selectContentByAccId(String accId);
}
