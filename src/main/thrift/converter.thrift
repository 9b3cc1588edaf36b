// 文件处理服务接口
include "datatype.thrift"

namespace java com.ralvalor.fprocessorClient.thriftstub

service ConverterStub {
	datatype.ResStr addPDFConversionTask(1: i64 logIndex, 2: string caller, 3: i64 sourceFileId,
		4: string sourceFilePath, 5: string sourceFileType, 6: string ext),

	datatype.ResStr addImageThumbConvertTask(1: i64 logIndex, 2: string caller, 3: string blockJson,
		4: string suffix, 5: string fileId, 6: string ext),

	datatype.ResBytes getThumImage(1: i64 logIndex, 2: string caller, 3: i64 userId, 4: string fileId,
		5: string width, 6: string height, 7: string extractedCode, 8: string thumbnailLevel,
		9: string waterMark, 10: string scaleFactor, 11: string suffix, 12: string ext)
}
