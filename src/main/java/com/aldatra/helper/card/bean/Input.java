package com.aldatra.helper.card.bean;

/**
 * 输入参数基类
 */
public class Input {
}
