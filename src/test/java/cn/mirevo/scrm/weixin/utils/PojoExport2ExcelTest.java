package cn.mirevo.scrm.weixin.utils;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiPhaseInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The campaign statistics' phase rows exported as an .xlsx to the response a caller hands in. */
class PojoExport2ExcelTest {

    @Test
    void exportsAnnotatedRowsWithTheirHeaders() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        PojoExport2Excel.printByAnnotation(List.of(phase("12/100", "进行中", "有"), phase("100/100", "已完成", "无")),
                OfficialActiPhaseInfo.class, response, "stat", "阶段", null, false);

        assertThat(response.getHeader("Content-Disposition")).isEqualTo("attachment;filename=\"stat.xlsx\"");
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            Sheet sheet = wb.getSheet("阶段");
            assertThat(cells(sheet.getRow(0))).containsExactly("一阶扫码关注人数/目标值", "一阶任务状态", "一阶任务有无奖励");
            assertThat(cells(sheet.getRow(1))).containsExactly("12/100", "进行中", "有");
            assertThat(cells(sheet.getRow(2))).containsExactly("100/100", "已完成", "无");
        }
    }

    private static OfficialActiPhaseInfo phase(String amount, String status, String reward) {
        OfficialActiPhaseInfo info = new OfficialActiPhaseInfo();
        info.setPhase(1);
        info.setAmountStr(amount);
        info.setStatusDesc(status);
        info.setHasRewardDesc(reward);
        return info;
    }

    private static List<String> cells(Row row) {
        List<String> values = new ArrayList<>();
        for (Cell cell : row) {
            values.add(cell.getStringCellValue());
        }
        return values;
    }
}
