package com.calvidor.app.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

/**
 * 向服务器 DELETE 持久化数据。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DELETE_WITH_BODY {
    /**
     * URL路径。可以包括模版标签<code>/users/{username}</code>和路径上的参数<code>@Path("tag")</code>
     *
     * @see retrofit.http.Path
     */
    String value();
}
