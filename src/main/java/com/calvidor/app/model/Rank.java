package com.calvidor.app.model;

import com.activeandroid.annotation.Table;

// 排行榜用户信息类
@Table(name = "rank")
public class Rank extends User {}
