/*
 * Holds what one client call returns: a status code, a typed value and an optional extension
 * string. The constructors set them once, with no setters after, and callers read them through the
 * getters.
 */
package com.ralvalor.fprocessorClient.main;

/**
 * @brief : 接口调用结果
 *        code : 结果码，200 成功，553 rpc调用异常，其余为服务端返回的结果码
 *        value : 结果数据
 *        ext : 服务端返回的扩展信息
 */
public class Result<T> {
	private int code;
	private T value;
	private String ext;

	public Result(int code, T value) {
		// The two-argument form leaves ext null.
		this(code, value, null);
	}

	public Result(int code, T value, String ext) {
		this.code = code;
		this.value = value;
		this.ext = ext;
	}

	public int getCode() {
		return code;
	}

	public T getValue() {
		return value;
	}

	public String getExt() {
		return ext;
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", value=" + value + ", ext=" + ext + "]";
	}
}
