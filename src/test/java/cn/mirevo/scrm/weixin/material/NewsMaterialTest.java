/*
 * Checks the life of one news item. It is created with two articles whose cover and body image
 * were uploaded first, then listed, read in detail, and replaced by a single article. The test
 * checks that a cover not uploaded through the system is refused, and that deleting the item moves
 * it to the recycle table.
 */
package cn.mirevo.scrm.weixin.material;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.service.NewsMaterialService;

import com.google.common.collect.Lists;
import com.kuaike.common.exception.BusinessException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class NewsMaterialTest extends MaterialTest {

    @Autowired
    private NewsMaterialService newsService;

    private static NewsMaterialDto article(String title, String cover, String content) {
        NewsMaterialDto news = new NewsMaterialDto();
        news.setTitle(title);
        news.setCover(cover);
        news.setContent(content);
        return news;
    }

    @Test
    void managesNews() throws Exception {
        // Both images are uploaded first, because an article whose cover URL was never uploaded is
        // refused, as checked below.
        String cover = upload("cover.jpg", image("jpg")).getUrl();
        String picture = upload("body.png", png()).getUrl();

        AddNewsMaterialReq add = new AddNewsMaterialReq();
        add.setNews(Lists.newArrayList(article("春季上新", cover, "<p>新品</p><img src=\"" + picture + "\">"),
                article("会员日", cover, "<p>全场八折</p>")));
        Long id = newsService.addNews(add, staff.getId());

        // The list shows one entry per news item, carrying all its article titles in order.
        assertThat(newsService.list(new MaterialListReq(), staff.getId())).singleElement()
                .satisfies(news -> assertThat(news.getTitles()).containsExactly("春季上新", "会员日"));
        assertThat(newsService.detail(id, staff.getId()).getNews()).extracting(NewsMaterialDto::getTitle)
                .containsExactly("春季上新", "会员日");

        ModNewsMaterialReq mod = new ModNewsMaterialReq();
        mod.setId(id);
        mod.setNews(Lists.newArrayList(article("会员日", cover, "<p>全场七折</p>")));
        newsService.modNews(mod, staff.getId());
        // The modification replaced both articles, so index 0 is now the single remaining article.
        assertThat(newsService.preview(id, 0, staff.getId()).getContent()).isEqualTo("<p>全场七折</p>");

        // The same request, with the id still set, is reused with a cover address that was never
        // uploaded.
        mod.setNews(Lists.newArrayList(article("无图", cover + "-never-uploaded", "<p>x</p>")));
        assertThatThrownBy(() -> newsService.modNews(mod, staff.getId())).isInstanceOf(BusinessException.class)
                .hasMessageContaining("请先上传到系统");

        DelMaterialReq del = new DelMaterialReq();
        del.setId(id);
        newsService.delNews(del, staff.getId());
        assertThat(newsService.list(new MaterialListReq(), staff.getId())).isEmpty();
        // Two recycle rows have the news id as id or pid, although the news held only one article
        // when deleted.
        assertThat(jdbc.queryForObject("select count(*) from official_material_recycle where id = ? or pid = ?",
                Integer.class, id, id)).isEqualTo(2);
    }
}
