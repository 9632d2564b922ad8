package com.example.driver.model.entity;

/**
 * 订单详情: the same record as GoodsOrderDetailEntity, under the name WaybillAPI uses.
 */
public class WaybillDetailEntity extends GoodsOrderDetailEntity {
}
