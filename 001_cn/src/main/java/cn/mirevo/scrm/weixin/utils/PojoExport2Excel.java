/*
 * Writes a list of beans to an .xlsx sheet whose columns come from fields annotated with
 * FieldDesc, and sends it as an HTTP download or writes it to a local file. printByAnnotation
 * builds the file name, doPrint owns the workbook and the output stream, and printHeaderAndValue
 * writes the header row and one row per bean. Two recursive field walks share the same key scheme:
 * recurveGetFieldList collects column titles plus each column's percent flag, percent divisor and
 * date pattern, and recurveFillValueMap maps the same titles to each bean's values. A column shows
 * a value only when both walks produce an identical title string.
 */
package cn.mirevo.scrm.weixin.utils;

import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiTaskResp;
import cn.mirevo.scrm.weixin.common.functions.DynamicExport;
import cn.mirevo.scrm.weixin.common.functions.ListObjExportable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.annotation.FieldDesc;
import com.kuaike.common.dto.resp.GradeDto;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.dto.resp.Node;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @description: 基于注解的导出
 */
public final class PojoExport2Excel {

    /**
     * Only static methods are exposed, so instances are never created.
     */
    private PojoExport2Excel() {

    }

    /**
     * 基于注解打印
     *
     * @param beanList   数据
     * @param clazz      数据类型
     * @param response   响应类
     * @param returnName 返回名字（如果没有，用随机UUID）
     * @param sheetName  sheetName
     * @param fieldList  要打印的字段信息
     * @param <T>        T
     * @param isAppendDate 是否追加时间
     * @throws IOException            IOException
     * @throws IllegalAccessException IllegalAccessException
     */
    public static <T> void printByAnnotation(List<T> beanList, Class<T> clazz, HttpServletResponse response,
        String returnName, String sheetName, List<String> fieldList, boolean isAppendDate) throws IOException, IllegalAccessException {
        // A blank name becomes a 32-character hex string, because the UUID's four hyphens are
        // stripped.
        if (StringUtils.isBlank(returnName)) {
            returnName = UUID.randomUUID().toString().replace("-", "");
        }
        if (isAppendDate) {
            String nowStr;
            // The date suffix uses the default locale, so a name "report" ends up as
            // "report-<year>年<month>月<day>日.xlsx".
            synchronized (PojoExport2Excel.class) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                Date now = new Date();
                nowStr = sdf.format(now);
            }
            returnName = returnName + "-" + nowStr;
        }

        // The extension is added after the optional date so it always ends the name.
        returnName = returnName + ".xlsx";

        doPrint(beanList, clazz, response, returnName, sheetName, fieldList);
    }

    private static <T> void doPrint(List<T> beanList, Class<T> clazz, HttpServletResponse response,
        String returnName, String sheetName,
        List<String> fieldList)
        throws IOException, IllegalAccessException {
        // The whole workbook is built in memory before any byte is written to the output.
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet(sheetName);
        printHeaderAndValue(beanList, clazz, fieldList, wb, sheet);

        OutputStream outputStream;
        // reset clears any headers and buffered body already on the response. The name is encoded
        // as GBK bytes and re-read as ISO-8859-1 so that each byte of a Chinese name passes
        // through the header unchanged. With no response the workbook goes to 1.xlsx in the
        // working directory.
        if (response != null) {
            response.reset();
            outputStream = response.getOutputStream();
            returnName = new String(returnName.getBytes("gbk"),StandardCharsets.ISO_8859_1);
            response.setHeader("Content-Disposition", "attachment;filename=\"" + returnName + "\"");
            response.setContentType("application/msexcel");
        } else {
            outputStream = new FileOutputStream("1.xlsx");
        }
        // The workbook is written and closed first, and the stream is closed after that.
        wb.write(outputStream);
        wb.close();
        outputStream.close();
    }


    /**
     * Row 0 is the header and rows 1..n hold the beans in list order. Column width is in
     * 1/256-character units, so a header uses length*4*256; for example, "备注" (2 chars) gives
     * 2048.
     */
    private static <T> void printHeaderAndValue(List<T> beanList, Class<T> clazz,
        List<String> fieldList, XSSFWorkbook wb, Sheet sheet) throws  IllegalAccessException {
        int rowNo = 0;
        int cellNo = 0;
        Row nRow = sheet.createRow(rowNo++);
        //表头20px
        nRow.setHeightInPoints(20);
        Map<String, Boolean> percentMap = Maps.newHashMap();
        Map<String, Integer> percentLengthMap = Maps.newHashMap();
        Map<String, String> dateFormatMap = Maps.newHashMap();
        Field[] fields = clazz.getDeclaredFields();
        // If the caller passes fieldList, it decides which columns appear and in what order, and
        // the walk only records formatting for them. Otherwise every annotated title is appended
        // in declaration order.
        boolean hasFieldInfo = true;
        if (CollectionUtils.isEmpty(fieldList)) {
            hasFieldInfo = false;
            fieldList = Lists.newArrayList();
        }
        // Headers come from the first bean only; with no rows they come from the class alone. A
        // placeholder in a desc is filled with that bean's dynamicValue, the same way
        // recurveFillValueMap builds its keys, so headers and value keys match.
        recurveGetFieldList(beanList.isEmpty() ? null : beanList.get(0), fields, fieldList, new HashSet<>(), percentMap, percentLengthMap,
            dateFormatMap, hasFieldInfo);
        // An empty column list is rejected before any header cell is written.
        if (CollectionUtils.isEmpty(fieldList)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有需要导出的字段信息");
        }

        /**
         * 官方活动处理表头
         */
        if (!beanList.isEmpty() && beanList.get(0) instanceof OfficialActiTaskResp) {
            // Only the first bean decides this. Without a physics phase the "快递单号" column is
            // removed from fieldList, and that list is the caller's own list when one was passed.
            OfficialActiTaskResp taskResp = (OfficialActiTaskResp) beanList.get(0);
            if (!taskResp.getHasPhysicsPhase()) {
                fieldList.remove("快递单号");
            }
        }
        // Both styles are created once per workbook and shared by every header or content cell.
        CellStyle headerStyle = getCellStyle(wb, true);
        CellStyle contentStyle = getCellStyle(wb, false);
        // Holds the widest width seen per column, starting from the header width.
        Map<String, Integer> lengthMap = Maps.newHashMap();
        for (String fieldName : fieldList) {
            int length = fieldName.length() * 4 * 256;
            sheet.setColumnWidth(cellNo, length);
            lengthMap.put(fieldName, length);
            Cell nCell = nRow.createCell(cellNo++);
            nCell.setCellValue(fieldName);
            nCell.setCellStyle(headerStyle);
        }

        // Cells follow fieldList order. cellNo returns to 0 at the end of each row.
        cellNo = 0;
        for (T t : beanList) {
            nRow = sheet.createRow(rowNo++);
            Map<String, Object> valueMap = Maps.newHashMap();
            // Each bean gets a fresh map and class set, so nested lists are expanded separately
            // for every row.
            recurveFillValueMap(t, fields, valueMap, new HashSet<>());
            for (String showName : fieldList) {
                //每行20px
                nRow.setHeightInPoints(20);
                Cell nCell = nRow.createCell(cellNo++);
                // A title missing from the map, or a null value, leaves the cell empty but still
                // styled.
                Object obj = valueMap.get(showName);
                if (obj != null) {
                    // Percent columns divide the number by percentLenth. With 100 the result keeps
                    // 2 decimals (1234 → 12.34); with 10000 it keeps 4 (1234 → 0.1234). Any other
                    // divisor writes no value.
                    boolean percent = percentMap.get(showName);
                    if (percent) {
                        int percentLength = percentLengthMap.get(showName);
                        try {
                            Number number = (Number) obj;
                            if (percentLength == 100) {
                                BigDecimal b = BigDecimal.valueOf(number.doubleValue()).divide(BigDecimal.valueOf(100),
                                    2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
                                nCell.setCellValue(b.doubleValue());
                            } else if (percentLength == 10000) {
                                BigDecimal b = BigDecimal.valueOf(number.doubleValue()).divide(BigDecimal.valueOf(10000),
                                    4, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP);
                                nCell.setCellValue(b.doubleValue());
                            }
                        }catch (ClassCastException e){
                            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "需要打印的字段不为数值，描述信息错误");
                        }
                    } else {
                        // Known types are shown by their display field: the name for IdAndNameDto
                        // and Node, and desc for EnumConstant.
                        if (obj instanceof IdAndNameDto) {
                            nCell.setCellValue(((IdAndNameDto) obj).getName());
                        } else if (obj instanceof EnumConstant) {
                            nCell.setCellValue(((EnumConstant) obj).getDesc());
                        } else if (obj instanceof Node) {
                            nCell.setCellValue(((Node) obj).getName());
                        } else if (obj instanceof GradeDto) {
                            GradeDto grade = ((GradeDto) obj);
                            // A gradeId of -1 is shown as "未定级"; otherwise the cell reads
                            // "levelStr(levelName)".
                            if (grade.getGradeId() != -1) {
                                nCell.setCellValue(grade.getGradeLevelStr() + "(" + grade.getGradeLevelName() + ")");
                            } else {
                                nCell.setCellValue("未定级");
                            }
                        } else if (obj instanceof Date) {
                            Date date = ((Date) obj);
                            // The column's recorded pattern is used; "yyyy-MM-dd" applies only
                            // when the title has no entry.
                            String format = dateFormatMap.getOrDefault(showName, "yyyy-MM-dd");
                            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                            nCell.setCellValue(sdf.format(date));
                        } else if (obj instanceof List) {
                            // List values can't be written into one cell and abort the export.
                            throw new UnsupportedOperationException("List not support");
                        } else {
                            nCell.setCellValue(obj.toString());
                        }
                    }


                    int oldMaxLength = lengthMap.get(showName);
                    // A value's width counts 2 units per character; a 15-character value gives
                    // 7680. A Date is fixed at 2560 because its toString length differs from the
                    // formatted text.
                    int valueLength = obj.toString().length() * 2 * 256;
                    if (obj instanceof Date) {
                        valueLength = 2560;
                    }
                    int maxLength = Math.max(oldMaxLength, valueLength);
                    // Only the "备注" column is resized from values, and it is capped at 2560.
                    // cellNo - 1 is used because cellNo was already advanced past this cell.
                    if(showName.equals("备注")){
                        sheet.setColumnWidth(cellNo - 1, Math.min(maxLength, 2560));
                    }
                    lengthMap.put(showName, maxLength);
                }
                nCell.setCellStyle(contentStyle);
            }
            cellNo = 0;
        }
    }

    /**
     * t is null when there are no beans. Plain annotated fields still yield titles, but List
     * fields are then skipped because there is no instance to read them from. classSet stops a
     * list from being expanded if its element class was already visited.
     */
    private static <T> void recurveGetFieldList(T t, Field[] fields, List<String> fieldList, Set<Class<?>> classSet
        , Map<String, Boolean> percentMap, Map<String, Integer> percentLengthMap, Map<String, String> dateFormatMap,
        boolean hasFieldInfo) throws IllegalAccessException {
        if (t != null) {
            classSet.add(t.getClass());
        }
        String dynamicExportValue = "";
        if (t instanceof DynamicExport) {
            // The bean's dynamicValue fills a placeholder in the desc. For example, desc "%s得分"
            // with value "语文" gives "语文得分", and a desc without a placeholder comes through
            // unchanged.
            dynamicExportValue = ((DynamicExport) t).dynamicValue();
        }
        //装填字段
        for (Field field : fields) {
            FieldDesc fieldDesc = field.getDeclaredAnnotation(FieldDesc.class);
            if (fieldDesc != null) {
                // Only fields declared exactly as List are expanded; any other type, including
                // ArrayList, is treated as a single value.
                if (!field.getType().equals(List.class)) {
                    String desc = String.format(fieldDesc.desc(), dynamicExportValue);
                    if (!hasFieldInfo) {
                        fieldList.add(desc);
                    }
                    percentMap.put(desc, fieldDesc.percent());
                    percentLengthMap.put(desc, fieldDesc.percentLenth());
                    dateFormatMap.put(desc, fieldDesc.dateFormat());
                } else {
                    //获取字段的泛型
                    ParameterizedType type = (ParameterizedType) field.getGenericType();
                    // The field must be declared with a concrete element class, such as List<Foo>,
                    // for this cast to hold.
                    Class<?> cl = (Class<?>) type.getActualTypeArguments()[0];
                    if (cl != null && t != null && !classSet.contains(cl)) {
                        field.setAccessible(true);
                        //类型一致,可以强转为List
                        List<?> list = (List<?>) field.get(t);
                        // Every element is walked. An element type that implements DynamicExport
                        // therefore adds one set of titles per element, each named by its own
                        // dynamicValue.
                        for (Object o : list) {
                            recurveGetFieldList(o, cl.getDeclaredFields(), fieldList, classSet, percentMap, percentLengthMap,
                                dateFormatMap, hasFieldInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * t must not be null. Titles are built with the same String.format call as the header walk, so
     * the keys match.
     */
    private static <T> void recurveFillValueMap(T t, Field[] fields, Map<String, Object> valueMap, Set<Class<?>> classSet) throws IllegalAccessException {
        classSet.add(t.getClass());
        String dynamicExportValue = "";
        if (t instanceof DynamicExport) {
            dynamicExportValue = ((DynamicExport) t).dynamicValue();
        }
        for (Field field : fields) {
            FieldDesc fieldDesc = field.getDeclaredAnnotation(FieldDesc.class);
            if (fieldDesc != null) {
                if (!field.getType().equals(List.class)) {
                    field.setAccessible(true);
                    // When two fields produce the same title, the one read later overwrites the
                    // earlier value.
                    valueMap.put(String.format(fieldDesc.desc(), dynamicExportValue), field.get(t));
                } else {
                    //获取字段的泛型
                    ParameterizedType type = (ParameterizedType) field.getGenericType();
                    Class<?> cl = (Class<?>) type.getActualTypeArguments()[0];
                    // Unlike the header walk, lists are expanded here only if their element class
                    // directly implements ListObjExportable.
                    if (cl != null && !classSet.contains(cl) && hasInterface(cl, ListObjExportable.class)) {
                        //类型一致,可以强转为List
                        List<?> list = (List<?>) field.get(t);
                        for (Object o : list) {
                            recurveFillValueMap(o, cl.getDeclaredFields(), valueMap, classSet);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks only the interfaces the class declares itself, not those of its superclasses or
     * inherited through other interfaces.
     */
    private static boolean hasInterface(Class<?> child, Class<?> parent) {
        Class<?>[] interfaces = child.getInterfaces();
        for (Class<?> fInterface : interfaces) {
            if (fInterface == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cells are centered both ways, have thin borders on all sides and use a 12-point "黑体" font.
     * Only the bold setting differs between header and content.
     */
    private static CellStyle getCellStyle(XSSFWorkbook wb, boolean bold) {
        XSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        cellStyle.setBorderBottom(BorderStyle.THIN);
        cellStyle.setBorderTop(BorderStyle.THIN);
        cellStyle.setBorderLeft(BorderStyle.THIN);
        cellStyle.setBorderRight(BorderStyle.THIN);
        XSSFFont font = wb.createFont();
        font.setFontName("黑体");
        font.setBold(bold);
        font.setFontHeightInPoints((short) 12);
        cellStyle.setFont(font);
        return cellStyle;
    }

}
