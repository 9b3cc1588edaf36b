// 接口返回的数据类型
namespace java com.ralvalor.thrift.datatype

// res : 结果码, value : 结果数据, ext : 扩展信息
struct ResStr {
	1: i32 res,
	2: string value,
	3: string ext
}

struct ResBytes {
	1: i32 res,
	2: binary value,
	3: string ext
}
